package de.vw.exam.client.execution.testrunner.runfromhere;

import de.vw.exam.shared.common.executionfile.model.IHierarchicalExecutionObject;

/**
 * Public access to business logic of the 'Run from here' action.
 */
public interface IRunFromHereController {

	/**
	 * Prepares for run from given element.
	 *
	 * @param obj
	 */
	public void runFrom(final IHierarchicalExecutionObject obj);

}
