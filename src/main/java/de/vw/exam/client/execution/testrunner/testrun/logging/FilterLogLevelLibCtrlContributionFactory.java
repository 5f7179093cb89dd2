/*
 * Supplies the LibCtrl log-level command and parameter ids, which the inherited factory uses to
 * build one radio item per level.
 */
package de.vw.exam.client.execution.testrunner.testrun.logging;

public class FilterLogLevelLibCtrlContributionFactory extends AbstractFilterLogLevelContributionFactory {
	
	@Override
	protected String getCommandId() {
		return "command.execution.switchLogLevelLibCtrl.nonRestricted";
	}
	
	@Override
	protected String getParameterId() {
		return "command.execution.switchLogLevelLibCtrl.parameter.nonRestricted";
	}
	
}
