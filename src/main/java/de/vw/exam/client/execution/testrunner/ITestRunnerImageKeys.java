package de.vw.exam.client.execution.testrunner;

/**
 * All needed icons of the testrunner plugin.
 *
 */
public interface ITestRunnerImageKeys
{
	/** Icon key for the resume icon in disabled state. */
	String RESUME_DISABLED = "icons/dlcl16/resume.gif";
	/** Icon key for the interrupt icon in disabled state. */
	String INTERRUPT_DISABLED = "icons/dlcl16/suspend.gif";
	/** Icon key for the terminate icon in disabled state. */
	String TERMINATE_DISABLED = "icons/dlcl16/stop.gif";
	/** Icon key for the suspend icon in disabled state. */
	String SUSPEND_DISABLED = "icons/dlcl16/term_restart.gif";
	/** Icon key for the testStart icon in disabled state. */
	String TESTSTART_INACTIVE = "icons/dlcl16/teststart.gif";
	/** Icon key for the resync icon. */
	String RESYNC = "icons/elcl16/refresh.gif";
	/** Icon key for the refresh icon. */
	String REFRESH = "icons/elcl16/refresh.gif";
	/** Icon key for the activate icon. */
	String ACTIVATE = "icons/elcl16/activate.gif";
	/** Icon key for the deactivate icon. */
	String DEACTIVATE = "icons/elcl16/deactivate.gif";
	/** Icon key for the moveUpTestSuite icon. */
	String MOVE_UP_TESTSUITE = "icons/elcl16/testSuiteMoveUp.gif";
	/** Icon key for the moveDownTestSuite icon. */
	String MOVE_DOWN_TESTSUITE = "icons/elcl16/testSuiteMoveDown.gif";
	/** Icon key for the incrementTestCaseCount icon. */
	String INCREMENT_RUNS = "icons/elcl16/incRuns.gif";
	/** Icon key for the decrementTestCaseCount icon. */
	String DECREMENT_RUNS = "icons/elcl16/decRuns.gif";
	/** Icon key for the startTest icon. */
	String TESTSTART_ACTIVE = "icons/elcl16/teststart.gif";
	/** Icon key for the resume icon. */
	String RESUME = "icons/elcl16/resume.gif";
	/** Icon key for the interrupt icon. */
	String INTERRUPT = "icons/elcl16/suspend.gif";
	/** Icon key for the suspend icon. */
	String SUSPEND = "icons/elcl16/term_restart.gif";
	/** Icon key for the terminate icon. */
	String TERMINATE = "icons/elcl16/stop.gif";
	/** Icon key for the filter icon. */
	String FILTER = "icons/elcl16/filter.gif";
	/** Icon key for the importexecution data icon */
	String IMPORT_EXECUTION_DATA = "icons/elcl16/importexecutiondata.gif";
	/** Icon key for the assign sytemconfiguration icon */
	String ASSIGN_SYSTEMCONFIGURATION = "icons/elcl16/assignSystemConfiguration.gif";
	/** Icon key for the run icon. */
	String RUN = "icons/elcl16/run.gif";
	/** Icon key for the stop icon. */
	String STOP = "icons/elcl16/stop_large.gif";
	/** Icon key for the large suspend icon. */
	String SUSPEND_LARGE = "icons/elcl16/term_restart_large.png";
	/** Icon key for the small no error icon. */
	String SMALL_NOERROR = "icons/elcl16/noError.gif";
	/** Icon key for the small error icon. */
	String SMALL_ERROR = "icons/elcl16/error.gif";
	/** Icon key for the small clock icon. */
	String SMALL_CLOCK = "icons/elcl16/clock_small.gif";
	/** Icon key for the small run icon. */
	String SMALL_RUN = "icons/elcl16/run_small.gif";
	/** Icon key for the small expected clock icon. */
	String SMALL_CLOCK_EXPECTED = "icons/elcl16/clock_small_exp.gif";
	/** Icon key for the help icon. */
	String HELP = "icons/etool16/help.gif";
	/** Icon key for the saveAsExchangeFile icon. */
	String SAVE_AS = "icons/etool16/saveas.gif";
	/** Icon key for the save action icon. */
	String SAVE = "icons/etool16/save.gif";
	/** Icon key for the linkTestRunData to TestRunData icon. */
	String LINKTESTRUN = "icons/etool16/link.gif";
	/** Icon key for the sort icon. */
	String SORT = "icons/etool16/alphab_sort_co.gif";
	/** Icon key for the testCampaign icon. */
	String CAMPAIGN = "icons/obj16/testcampaign.gif";
	/** Icon key for the testSuite icon. */
	String SUITE = "icons/obj16/testsuite.gif";
	/** Icon key for the group icon. */
	String GROUP = "icons/obj16/folder.gif";
	/** Icon key for the testCase icon. */
	String TESTCASE = "icons/obj16/testcase.gif";
	/** Icon key for the administrativeCase icon. */
	String ADMINISTRATIVECASE = "icons/obj16/administrativecase.gif";
	/** Icon key for the systemConfiguration icon. */
	String SYSTEMCONFIGURATION = "icons/obj16/systemconfiguration.gif";
	/** Icon key for the description icon. */
	String DESCRIPTION = "icons/obj16/description.gif";
	/** Icon key for the property icon. */
	String PROPERTY = "icons/obj16/property.gif";
	/** Icon key for the propertyElement icon. */
	String PROPERTY_ELEMENT = "icons/obj16/propertyElement.gif";
	/** Icon key for the partred-overlay icon. */
	String OVERLAY_PARTRED = "icons/ovr16/partred_ovr.gif";
	/** Icon key for the red-overlay icon. */
	String OVERLAY_RED = "icons/ovr16/red_ovr.gif";
	/** Icon key for the syscfg-overlay icon. */
	String OVERLAY_SC = "icons/ovr16/systemconfig_ovr.gif";
	/** Icon key for the report job icon. */
	String REPORT_JOB = "icons/view16/reportjob.gif";
	/** Icon key for the system configuration wizard icon. */
	String SYSTEMCONFIGURATION_WIZARD = "icons/wizban/assignsysconfig_wiz.png";
	/** Icon key for the test start wizard icon. */
	String TESTSTART_WIZARD = "icons/wizban/run_wiz.gif";
	/** Icon key for the generate wizard icon. */
	String GENERATE_WIZBAN = "icons/wizban/generate_wiz.gif";
	/** Icon key for the launch wizard icon. */
	String LAUNCH_WIZBAN = "icons/wizban/launch_wiz.gif";
	/** Icon key for the test campaign wizard icon. */
	String TESTCAMPAIGN_WIZARD = "icons/wizban/testCampaign_wiz.gif";
	/** Icon key for the test ctrl category icon. */
	String CATEGORY_TEST_CTRL = "icons/TEST_CTRL_FILTER_icon_16x16.png";
	/** Icon key for the test logic category icon. */
	String CATEGORY_TEST_LOGIC = "icons/TEST_LOGIC_FILTER_icon_16x16.png";
	/** Icon key for the lib ctrl category icon. */
	String CATEGORY_LIB_CTRL = "icons/LIB_CTRL_FILTER_icon_16x16.png";
}
