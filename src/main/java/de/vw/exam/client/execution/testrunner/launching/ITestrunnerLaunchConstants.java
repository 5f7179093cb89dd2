package de.vw.exam.client.execution.testrunner.launching;

/**
 * A collection of launch related constants for the Testrunner plugin.
 */
public interface ITestrunnerLaunchConstants {

  /**
   * Which target file or project should be used for launching a testrun.
   */
  String LAUNCH_TARGET = "LaunchTarget";

  /**
   * Use the currently open EXAM Client or Eclipse Project as the launch target.
   */
  String TARGET_USE_OPEN = "TargetUseOpen";

  /**
   * Use a file or project in the workspace as the launch target.
   */
  String TARGET_USE_FILE = "TargetUseFile";

  /**
   * The name of the file to be used if using a file as the launch target.
   */
  String TARGET_EXECUTION_FILE = "TargetExecutionFile";

  /**
   * Whether to use the model from the file as the launch target.
   */
  String TARGET_USE_FROM_MODEL = "TargetUseFromModel";

  /**
   * The full name of the launch target.
   */
  String TARGET_FULLNAME = "TargetFullname";

  /**
   * The typed id of the launch target.
   */
  String TARGET_TYPEDID  = "TargetTypedId";

  /**
   * Whether to ask for the system configuration at launch time or use the
   * setting from the launch configuration.
   */
  String LAUNCH_SYSCONFIG = "LaunchSysConfig";

  /**
   * Always ask.
   */
  String SYSCONFIG_ASK = "SysConfigAsk";

  /**
   * Use the previously selected system configuration.
   */
  String SYSCONFIG_USE_SELECTED = "SysConfigUseSelected";

  /**
   * The name of the system configuration to be used.
   */
  String SYSCONFIG_SELECTION = "SysConfigSelection";

  /**
   * The LogLevel_TEST_CTRL for loglogic.level.
   */
  String LOGLEVEL_TEST_CTRL = "LoglevelTestCtrl";

  /**
   * The LogLevel_TEST_LOGIC for loglogic.level.
   */
  String LOGLEVEL_TEST_LOGIC = "LoglevelTestLogic";

  /**
   * The LogLevel_LIB_CTRL for loglogic.level.
   */
  String LOGLEVEL_LIB_CTRL = "LoglevelLibCtrl";

  /**
   * The Report Prefix
   */
  String REPORT_PREFIX = "ReportPrefix";

  /**
   * Number of runs
   */
  String RUNS = "Runs";

}
