/*
 * Gives the log-level switch base the TestCtrl parameter id, the preference key under which the
 * chosen level is stored, and the command refreshed afterwards.
 */
package de.vw.exam.client.execution.testrunner.handler;

public class FilterLogLevelTestCtrlSwitchHandler extends AbstractFilterLogLevelSwitchHandler {

	@Override
	protected String getParameterId() {
		return "command.execution.switchLogLevelTestCtrl.parameter.nonRestricted";
	}

	@Override
	protected String getPreferenceId() {
		return "ConsoleViewLogLevelTestCtrlFilter";
	}

	@Override
	protected String getCommandId() {
		return "command.execution.filterLogLevelTestCtrl.nonRestricted";
	}

}
