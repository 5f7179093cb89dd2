/*
 * Gives the log-level switch base the LibCtrl parameter id, the preference key under which the
 * chosen level is stored, and the command refreshed afterwards.
 */
package de.vw.exam.client.execution.testrunner.handler;

public class FilterLogLevelLibCtrlSwitchHandler extends AbstractFilterLogLevelSwitchHandler {

	@Override
	protected String getParameterId() {
		return "command.execution.switchLogLevelLibCtrl.parameter.nonRestricted";
	}

	@Override
	protected String getPreferenceId() {
		return "ConsoleViewLogLevelLibCtrlFilter";
	}

	@Override
	protected String getCommandId() {
		return "command.execution.filterLogLevelLibCtrl.nonRestricted";
	}

}
