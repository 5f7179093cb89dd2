/*
 * Gives the log-level switch base the TestLogic parameter id, the preference key under which the
 * chosen level is stored, and the command refreshed afterwards.
 */
package de.vw.exam.client.execution.testrunner.handler;

public class FilterLogLevelTestLogicSwitchHandler extends AbstractFilterLogLevelSwitchHandler {

	@Override
	protected String getParameterId() {
		return "command.execution.switchLogLevelTestLogic.parameter.nonRestricted";
	}

	@Override
	protected String getPreferenceId() {
		return "ConsoleViewLogLevelTestLogicFilter";
	}

	@Override
	protected String getCommandId() {
		return "command.execution.filterLogLevelTestLogic.nonRestricted";
	}

}
