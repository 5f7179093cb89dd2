package de.vw.exam.client.execution.testrunner.api;

import de.vw.exam.client.utilities.util.util.Api;
import de.vw.exam.client.utilities.util.util.SystemTools;

import java.io.File;

/**
 * Konstantendefinition fuer den TestRunner und TestScheduler.
 */
@Api
public interface ITestRunnerGlobalKeys {

	public static final String LOGFILENAME_ZIP = "pRunner.gz";

	public static final String EXCHANGEFILENAME = "exchange.xml";

	public static final String EMPTY = "";

	public static final String TEST_COMMENT = "---";

	public static final String EMPTY_EXECUTION_TIME = "--:--:--:--";

	public static final String PRUNNER_RESTART_GROUP = "restart_pRunner";

	public static final String SYSTEMCONFIGURATION_SEPARATOR = ";";

	/**
	 * Test cases with this type are constructed by TestCaseData but never opened, so they get no
	 * logfile, no report entry, no counter increment and no NEW_TESTCASE event.
	 */
	public static final String POISON_TC_TYPE = "poison";

	/**
	 * Den relativen Pfad in EXAM zum pRunner.
	 */
	public static final String PATH_PRUNNER = "pRunner" + File.separator + "pRunner.py";

	/**
	 * Evaluated once when the interface is initialised, so the value stays fixed within one
	 * process; the suffix from SystemTools.getPid() makes it differ between processes.
	 */
	public static final String TEMP_DIR_NAME = "examtr" + SystemTools.getPid();
	/**
	 * Name of the logging zip
	 */
	public static final String LOG_ZIP = "logs.zip";

	/*
	 * Keys für Testrun-Metadaten
	 */

	public static final String METADATA_OPERATOR = "operator";

	public static final String METADATA_COMMENT = "comment";

	public static final String METADATA_SUBJECT = "subject";

	public static final String METADATA_PROJECT = "project";

	/*
	 * Operator-Metadaten
	 */
	public static final String METADATA_OPERATOR_DEPARTMENT = "department";

	public static final String METADATA_OPERATOR_PHONE = "phone";

	public static final String METADATA_OPERATOR_MAIL = "mail";

	// Metadaten --> Allgemein
	public static final String METADATA_TITLE = "title";

	public static final String METADATA_AUTHORIZING_USER = "authorizing_user";

	// ReportservicePfad
	public static final String METADATA_RS_PROJECT_PATH = "reportservice_report_path";

	/**
	 * Name der Metadatenkategorie "Klassifizierung"
	 */
	public static final String METADATA_CLASSIFICATION_CATEGORY_NAME = "Classification";

	/*
	 * Keys für Testrun-Versions-Metadaten (von Tools, Umgebung, anderen
	 * EXAM-Libraries)
	 */

	/**
	 * Name of the report category
	 */
	public static final String VERSIONS_MAIN_CATEGORY_NAME = "Versions";

	/**
	 * Name of the environment category in the versions of the report
	 */
	public static final String VERSIONS_ENVIRONMENT_CATEGORY_NAME = "Environment";

	/**
	 * Name of the tool category in the versions of the report
	 */
	public static final String VERSIONS_TOOL_CATEGORY_NAME = "Tools";

	/**
	 * Name of the EXAM category in the versions of the report
	 */
	public static final String VERSIONS_LIBRARY_CATEGORY_NAME = "EXAM-Library";

	/**
	 * Name of the modules category in the versions of the report
	 */
	public static final String VERSIONS_MODULES_CATEGORY_NAME = "Modules";

	/**
	 * Name of the system configuration category in the versions of the report
	 */
	public static final String SYSTEM_CONFIGURATION_CATEGORY_NAME = "SystemConfigurations";

	/**
	 * Name of the code sync category in the versions of the report
	 */
	public static final String CODE_SYNC_CATEGORY_NAME = "CodeSync";

	/*
	 * Keys für den TestRunner
	 */

	public static final int FINISH = -1;
	
	/**
	 * Run states are plain ints compared directly with getTestRunState(), so each value must stay
	 * unique among them.
	 */
	public static final int STOP = 0;

	public static final int INTERRUPT = 1;

	public static final int RUN = 2;

	public static final int DEINIT = 4;

	public static final int SUSPEND = 5;
	
	/**
	 * TestCaseData.getNextElement() stops repeating a test case when the run is in this state.
	 */
	public static final int SUSPEND_DEINIT = 6;

	/*
	 * Interne Keys für die Kommunikation mit dem pRunner.
	 */

	public static final String RUNNER_EXIT = "exit";

	/**
	 * These words are exchanged with the pRunner, so the pRunner must use the same spelling.
	 */
	public static final String RUNNER_INIT = "init";

	public static final String RUNNER_RESTART = "restart";
	
	public static final String RUNNER_NEXTTESTCASE = "nextTestCase";

	/*
	 * Keys für die Module
	 */
	@Deprecated
	public static final String MODULES_CORE_BUNDLE = "de.vw.exam.client.execution.modules.core"; //$NON-NLS-1$

	@Deprecated
	public static final String MODULES_STD_BUNDLE = "de.vw.exam.client.execution.modules.std"; //$NON-NLS-1$

	@Deprecated
	public static final String MODULES_COMMON_BUNDLE = "de.vw.exam.client.execution.modules.common"; //$NON-NLS-1$

	public static final String MODULES_PUNITTEST_STUB_BUNDLES = "de.vw.exam.punittest.stub"; //$NON-NLS-1$

	@Deprecated
	public static final String MODULES_CORE_DIRECTORY = "core"; //$NON-NLS-1$

	@Deprecated
	public static final String MODULES_STD_DIRECTORY = "std"; //$NON-NLS-1$

	@Deprecated
	public static final String MODULES_COMMON_DIRECTORY = "common"; //$NON-NLS-1$

	/**
	 * final fixes only the reference; every user shares this one array, so its elements must not
	 * be written.
	 */
	public static final String [] CUSTOM_MODULE_PATHS = {"omniORB", "Plateau"}; 
	
	public static final String MODULES_EXTENSION_POINT = "de.vw.exam.client.execution.testrunner.modules"; //$NON-NLS-1$

	public static final String MODULES_PATH_ATTRIBUTE_NAME = "name"; //$NON-NLS-1$

	/**
	 * Default python version.
	 */
	public static final int[] DEFAULT_PYTHON_VERSION = { 2, 5, 4 };

	/*
	 * Keys for pydev debug es
	 */
	public static final String DEBUG_MODE = "debug";

	public static final String RUN_MODE = "run";

	public static final String PYTHON_DEBUG_BUNDLE = "org.python.pydev.core";

	public static final String PYTHON_DEBUG_SRC_DIR = "pysrc";

	/*
	 * Keys fuer das Logging
	 */
	/**
	 * Seperator ID
	 */
	public static final String THREAD_ID_SEP = "#tid#";

	public static final String TR_THREAD_ID = "Testrunner";

	public static final String TR_LOG_CATEGORIE_ID = "#cid#";

	public static final String TR_LOG_SOURCE_ID = "#libStr#";

	public static final int TR_LENGHT_OF_LOGCATEGORIE = 10;

	public static final int TR_LENGHT_OF_THREADID = 10;

	/*
	 * Repeat Analysis
	 */

	/**
	 * Key String which is used to create the metadata categories of the
	 * repeatable analysis in the reportservice
	 */
	public static final String REPEAT_ANALYSIS_ID = "Analysis";

	/**
	 * These keys name the entries of TestCaseData.getAnalysisInfo(); there
	 * REPEAT_ANALYSIS_TESTCASE holds the Python module name, not the test case id.
	 */
	public static final String REPEAT_ANALYSIS_CALLID = "CallId";

	public static final String REPEAT_ANALYSIS_SEQUENCE = "AnalysisSequence";

	public static final String REPEAT_ANALYSIS_TESTCASE = "AnalysisTestCase";

	public static final String REPEAT_ANALYSIS_COMPOSITION = "Composition";

	public static final String REPEAT_ANALYSIS_VARIABLEMAPPING = "VariableMapping";

	/**
	 * log tag which marks the beginning of an Analysis run
	 */
	public final static String BEGIN_ANALYSIS_TAG = "Begin Analysis:";

	/**
	 * log tag which marks the end of an Analysis run
	 */
	public final static String END_ANALYSIS_TAG = "End Analysis:";

	/**
	 * read out the analysis metadata
	 */
	public final static String ANALYSIS_NAME_KEY = "Analysis Name";
	
	/**
	 * directory for restored analysis attachments
	 */
	public static final String RESTORED_ATTACHMENTS_DIR = "AnalysisRestoredAttachments"; //$NON-NLS-1$
	/*
	 * Key for the exam logger category
	 */
	public static final String EXAM_LOG_CATEGORY = "EXAM";

}
