/*
 * Holds the string keys under which test-runner settings are saved and read. Settings are looked
 * up by the string value, not the field name, so changing a value leaves anything saved under the
 * old key unread, and the store returns the default instead. The console and path pages in this
 * package bind their field editors to the console, color and path keys.
 */
package de.vw.exam.client.execution.testrunner.preferences;

/**
 * Constant definitions for plug-in preferences.
 *
 */
public class PreferenceConstants {

	/**
	 * The private constructor keeps the class from being instantiated; only its static constants
	 * are used.
	 */
	private PreferenceConstants() {
		//EMPTY
	}
	public static final String P_REPORT_LOCAL_ACTIVE = "LocalActivePreference";

	public static final String P_REPORT_PATH = "ReportPathPreference";

	public static final String P_FLAT_REPORT = "FlatReportPreference";

	public static final String P_REPORT_DELETION = "ReportDeletionPreference";

	public static final String P_REPORT_TIME_UNTIL_DELETION = "TimeUntilDeletionPreference";

	public static final String P_REPORT_PREFIX = "ReportPrefixPreference";

	// pdf settings
	public static final String P_REPORT_PDF_ACTIVE = "PDFActivePreference";

	/**
	 * These PDF keys use the C_ prefix while the switch above uses P_; the prefix is only part of
	 * the field name and does not change the stored key.
	 */
	public static final String C_REPORT_PDF_TEMPLATE = "PDFTemplate";

	public static final String C_REPORT_PDF_FILTER = "PDFFilter";

	public static final String C_REPORT_PDF_VIEW = "PDFView";

	public static final String C_MEASURE_IMAGES = "PDFMeasureImages";

	// xml settings
	public static final String P_REPORT_XML_ACTIVE = "XMLActivePreference";

	public static final String P_REPORT_XML_STYLESHEET = "ReportStylesheetPreference";

	// database settings
	public static final String P_REPORT_DATABASE_ACTIVE = "DBActivePreference";

	public static final String P_REPORT_TARGET_NAME = "ReportTargetName";

	// restart pRunner settings
	public static final String P_RESTART_PRUNNER = "RestartRunnerPreference";

	public static final String P_RESTART_PRUNNER_THRESHOLD = "RestartRunnerThreshold";

	public static final String RESTART_RUNNER_AFTER_SUITE = "RestartRunnerAfterSuite";

	// disable "continue after suspension" option
	public static final String DISABLE_SUSPEND_CONTINUE = "DisableSuspendContinue";
	
	// Append Info to reports at stop 
	public static final String APPEND_INFO_AT_TEST_STOP = "AppendInfoTestAsStop";

	// server settings
	public static final String P_SERVER_PORT = "RunnerServerPortPreference";

	public static final String P_SERVER_NAME = "RunnerServerNamePreference";

	//log level colors
	public static final String P_LOGLEVEL_TEST_CTRL_COLOR_INTERNAL = "LogLevelTestCtrlColorInternal";
	/**
	 * Fifteen color keys, one for each pair of log source and level (3 × 5). ConsolePreferencePage
	 * binds each to one ColorFieldEditor, which stores the color as an r,g,b string such as
	 * 255,0,0.
	 */
	public static final String P_LOGLEVEL_TEST_CTRL_COLOR_DEBUG = "LogLevelTestCtrlColorDebug";
	public static final String P_LOGLEVEL_TEST_CTRL_COLOR_INFO = "LogLevelTestCtrlColorInfo";
	public static final String P_LOGLEVEL_TEST_CTRL_COLOR_WARNING = "LogLevelTestCtrlColorWarning";
	public static final String P_LOGLEVEL_TEST_CTRL_COLOR_ERROR = "LogLevelTestCtrlColorError";

	public static final String P_LOGLEVEL_TEST_LOGIC_COLOR_INTERNAL = "LogLevelTestLogicColorInternal";
	public static final String P_LOGLEVEL_TEST_LOGIC_COLOR_DEBUG = "LogLevelTestLogicColorDebug";
	public static final String P_LOGLEVEL_TEST_LOGIC_COLOR_INFO = "LogLevelTestLogicColorInfo";
	public static final String P_LOGLEVEL_TEST_LOGIC_COLOR_WARNING = "LogLevelTestLogicColorWarning";
	public static final String P_LOGLEVEL_TEST_LOGIC_COLOR_ERROR = "LogLevelTestLogicColorError";

	public static final String P_LOGLEVEL_LIB_CTRL_COLOR_INTERNAL = "LogLevelLibCtrlColorInternal";
	public static final String P_LOGLEVEL_LIB_CTRL_COLOR_DEBUG = "LogLevelLibCtrlColorDebug";
	public static final String P_LOGLEVEL_LIB_CTRL_COLOR_INFO = "LogLevelLibCtrlColorInfo";
	public static final String P_LOGLEVEL_LIB_CTRL_COLOR_WARNING = "LogLevelLibCtrlColorWarning";
	public static final String P_LOGLEVEL_LIB_CTRL_COLOR_ERROR = "LogLevelLibCtrlColorError";

	/**
	 * Edited in the General group of the console page; the font is stored as a font-data string
	 * rather than a size or name alone.
	 */
	public static final String P_CONSOLE_BUFFER = "ConsoleBuffer";
	public static final String P_CONSOLE_WIDTH = "ConsoleWidth";
	public static final String P_CONSOLE_FONT = "ConsoleFont";

	/**
	 * Edited in the Log entry details group of the console page: two booleans and an integer
	 * width.
	 */
	public static final String CONSOLE_DISPLAY_THREADID = "ConsoleDisplayThreadId";
	public static final String CONSOLE_DISPLAY_CATEGORY = "ConsoleDisplayCategory";
	public static final String CONSOLE_DISPLAY_SOURCE_WIDTH = "ConsoleDisplaySourceWidth";

	/**
	 * Keys are compared case-sensitively, so this lower-case key must be matched exactly.
	 */
	public static final String SHOW_EXCEPTION_LINKS = "showExceptionLinks";

	// dialog settings
	public static final String D_LOGLEVEL_TEST_CTRL = "LogLevelTestCtrl";
	/**
	 * Keys such as LogLevelTestCtrl are prefixes of the color keys, for example
	 * LogLevelTestCtrlColorInternal, but stores match whole keys, so the two never clash.
	 */
	public static final String D_LOGLEVEL_TEST_LOGIC = "LogLevelTestLogic";
	public static final String D_LOGLEVEL_LIB_CTRL = "LogLevelLibCtrl";

	public static final String D_LAST_SYSTEMCONFIGURATION = "LastSystemConfiguration";
	public static final String D_LAST_REPORT_PREFIX = "LastReportPrefix";

	public static final String D_REPEAT_ANALYSIS_REPORT_COPY_MODE = "RepeatAnalyisReportCopyMode";

	public static final String P_LINK_EXCHANGEFILEVIEW = "LinkExchangeFileView";

	public static final String D_EXCHANGEFILE_FILTER = "ExchangeFileFilter";

	public static final String P_SAVE_EXCHANGEFILE_QUESTION = "SaveExchangefileQuestion";
	public static final String P_SAVE_CODEPATH = "SaveCodepathInExecutionXML";
	/**
	 * Used by PathPreferencePage for the runtime path list, followed by the SystemConfiguration
	 * directory and the Python executable path.
	 */
	public static final String P_RUNTIME_PATHES = "RuntimePathesPreference";

	public static final String P_SYSTEMCONFIGURATION_PATH = "SystemConfigurationPathPreference";
	public static final String P_PYTHON_EXE = "PythonExePath";

	public static final String D_LAST_TESTCAMPAIGN_PATH = "LastTestCampaignPath";

	public static final String RECORD_ANALYSIS_DATA = "RecordAnalysisData";

	public static final String D_REPEAT_ANALYSIS_LAST_ADMIN_SUITE = "RepeatAnalysisLastAdminSuite";
	
	public static final String SIGNAL_NAMES_POLICY = "SignalnamesPolicy";
	
	public static final String SIGNAL_NAMES_TRANSFORM_PATTERN = "SignalnamesTransformPattern";
	
	public static final String OVERVIEW_FILE_HISTORY = "OverviewFileHistory";
	
	public static final String SYSCONFIG_FILTER = "SysconfigFilter";

	public static final String D_SYSTEMCONFIGURATIONFILE = "SystemConfigurationFile";
	
	public static final String EXECUTION_FILE_GENERATION_MODE  = "ExecutionFileGenerationMode";

	/**
	 * One filter key for each of the three log sources, the same sources that have color keys
	 * above.
	 */
	public static final String CONSOLE_LOG_LEVEL_TEST_CTRL_FILTER="ConsoleViewLogLevelTestCtrlFilter";

	public static final String CONSOLE_LOG_LEVEL_TEST_LOGIC_FILTER = "ConsoleViewLogLevelTestLogicFilter";

	public static final String CONSOLE_LOG_LEVEL_LIB_CTRL_FILTER = "ConsoleViewLogLevelLibCtrlFilter";
	
	/** Number of latest release configurations */
	public static final String NUM_LATEST_RELEASE_CONFIGS = "NumLatestReleaseConfigs";
	
	public static final String P_CUSTOM_REPORT_DESIGN_FOLDER = "CustomReportDesignFolder";
	
}
