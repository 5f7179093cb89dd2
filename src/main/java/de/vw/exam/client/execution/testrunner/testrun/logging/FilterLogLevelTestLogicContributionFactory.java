/*
 * Supplies the TestLogic log-level command and parameter ids, which the inherited factory uses to
 * build one radio item per level.
 */
package de.vw.exam.client.execution.testrunner.testrun.logging;

public class FilterLogLevelTestLogicContributionFactory extends AbstractFilterLogLevelContributionFactory {
	
	@Override
	protected String getCommandId() {
		return "command.execution.switchLogLevelTestLogic.nonRestricted";
	}
	
	@Override
	protected String getParameterId() {
		return "command.execution.switchLogLevelTestLogic.parameter.nonRestricted";
	}
	
}
