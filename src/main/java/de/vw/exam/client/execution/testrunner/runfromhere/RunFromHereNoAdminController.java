package de.vw.exam.client.execution.testrunner.runfromhere;

import de.vw.exam.shared.common.executionfile.model.IHierarchicalExecutionObject;

import org.eclipse.core.runtime.IAdapterManager;

/**
 * Controller implementation used for {@link RunFromHereNoAdminHandler}
 * ("Run from here - without adminCases")
 *
 * This controller **does not** enable administrative cases.
 */
public class RunFromHereNoAdminController extends RunFromHereController {

	/**
	 * Only the admin-case step differs; runFrom still disables every object before the selection.
	 */
	public RunFromHereNoAdminController(final IAdapterManager adapterManager) {
		super(adapterManager);
	}

	/**
	 * Does not enable administrative cases.
	 *
	 * {@inheritDoc}
	 */
	@Override
	protected void enableAdminCases(final IHierarchicalExecutionObject obj){
		// do not enable admin cases -> overwrite method to nothing
	}
}
