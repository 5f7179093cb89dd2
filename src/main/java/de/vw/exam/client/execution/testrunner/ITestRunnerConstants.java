package de.vw.exam.client.execution.testrunner;

/**
 * Contains several IDs.
 *
 */
public interface ITestRunnerConstants
{
	/** ID of the parameter of the TestCtrl SwitchLogLevel action. */
    String TEST_CTRL_SWITCH_LOG_LEVEL_PARAMETER_ID = "command.execution.switchLogLevelTestCtrl.parameter.nonRestricted";
    /** ID of the parameter of the TestLogic SwitchLogLevel action. */
    String TEST_LOGIC_SWITCH_LOG_LEVEL_PARAMETER_ID = "command.execution.switchLogLevelTestLogic.parameter.nonRestricted";
    /** ID of the parameter of the LibCtrl SwitchLogLevel action. */
    String LIB_CTRL_SWITCH_LOG_LEVEL_PARAMETER_ID = "command.execution.switchLogLevelLibCtrl.parameter.nonRestricted";
    /** ID of the TestCtrl SwitchLogLevel action. */
    String TEST_CTRL_SWITCH_LOG_LEVEL_COMMAND_ID = "command.execution.switchLogLevelTestCtrl.nonRestricted";
    /** ID of the TestLogic SwitchLogLevel action. */
    String TEST_LOGIC_SWITCH_LOG_LEVEL_COMMAND_ID = "command.execution.switchLogLevelTestLogic.nonRestricted";
    /** ID of the LibCtrl SwitchLogLevel action. */
    String LIB_CTRL_SWITCH_LOG_LEVEL_COMMAND_ID = "command.execution.switchLogLevelLibCtrl.nonRestricted";
    /** ID of the LibCtrl FilterLogLevel action. */
    String LIB_CTRL_FILTER_LOG_LEVEL_COMMAND_ID = "command.execution.filterLogLevelLibCtrl.nonRestricted";
    /** ID of the TestCtrl FilterLogLevel action. */
    String TEST_CTRL_FILTER_LOG_LEVEL_COMMAND_ID = "command.execution.filterLogLevelTestCtrl.nonRestricted";
    /** ID of the TestLogic FilterLogLevel action. */
    String TEST_LOGIC_FILTER_LOG_LEVEL_COMMAND_ID = "command.execution.filterLogLevelTestLogic.nonRestricted";
}
