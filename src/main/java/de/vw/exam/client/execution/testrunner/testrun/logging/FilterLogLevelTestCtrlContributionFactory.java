/*
 * Supplies the TestCtrl log-level command and parameter ids, which the inherited factory uses to
 * build one radio item per level.
 */
package de.vw.exam.client.execution.testrunner.testrun.logging;

public class FilterLogLevelTestCtrlContributionFactory extends AbstractFilterLogLevelContributionFactory {
	
	@Override
	protected String getCommandId() {
		return "command.execution.switchLogLevelTestCtrl.nonRestricted";
	}
	
	@Override
	protected String getParameterId() {
		return "command.execution.switchLogLevelTestCtrl.parameter.nonRestricted";
	}
	
}
