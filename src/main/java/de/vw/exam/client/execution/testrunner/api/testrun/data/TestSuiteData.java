/*
 * Drives one test-suite execution and its report: open() builds the report name and folders, opens
 * the log, reads metadata and posts report objects to the shared TestRunData singleton.
 * getNextTestGroup() then hands out runnable test groups by advancing the position field, and
 * closeReport() writes footer statistics, closes and zips the log and posts the closing report
 * object. getNextTestSuite() closes the current run and reopens the same object while runs remain,
 * so open and close must alternate. For repeat-analysis suites, open() also restores the
 * attachments of the original report from its database into a temp folder and records them in
 * attachmentRefs.
 */
package de.vw.exam.client.execution.testrunner.api.testrun.data;

import de.vw.exam.client.execution.executionfile.adapter.IExchangeFileAdapter;
import de.vw.exam.client.execution.executionfile.adapter.IExecutionStateAdapter;
import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.executionfile.extension.RepeatAnalysisSuiteType;
import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.api.testrun.TestRunEvent;
import de.vw.exam.client.execution.testrunner.api.testrun.handler.TeachAndReplayHandler;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.preferences.Preferences;
import de.vw.exam.client.execution.testrunner.testrun.ReportObject;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.testrun.logging.TestrunLogging;
import de.vw.exam.client.report.datamodel.Attachment;
import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Subtest;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.util.file.FileTools;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.plugin.AbstractBasicUIPlugin;
import de.vw.exam.client.utilities.util.util.Api;
import de.vw.exam.client.utilities.util.util.CompressData;
import de.vw.exam.client.utilities.util.util.SystemTools;
import de.vw.exam.client.utilities.util.util.TimeCalculator;
import de.vw.exam.client.utilities.util.util.ZipTools;
import de.vw.exam.shared.common.executionfile.model.ChapterType;
import de.vw.exam.shared.common.executionfile.model.MetaDataItemType;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.executionfile.model.TestGroupType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;
import de.vw.exam.shared.common.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.annotation.Checks;
import org.eclipse.jface.preference.IPreferenceStore;
import org.osgi.framework.Bundle;

@Api
public class TestSuiteData implements ITestData {

	/**
	 * testSuite-object
	 */
	private final TestSuiteType testSuite;

	/**
	 * report-name
	 */
	private String reportName = "";
	
	/**
	 * report-path
	 */
	private String reportPath = "";
	
	/**
	 * logfile-path
	 */
	private String logfilePath = "";

	/**
	 * testsuite start-time
	 */
	private Date startTime;
	
	/**
	 * Counts the reports started by openReport(); it becomes part of the console log directory
	 * name, so each such report gets its own log folder.
	 */
	private int reportIndex = 0;

	/**
	 * position in test-suite
	 */
	private int position;
	
	/**
	 * number of remaining runs
	 */

	private int runs;
	
	/**
	 * deinit-found
	 */
	private boolean deinit;
	
	/**
	 * basic report-path
	 */
	private final String basicReportPath;
	
	/**
	 * report-prefix
	 */
	private final String reportPrefix;
	
	/**
	 * testrun data class
	 */
	private final TestRunData testRunData;
	
	/**
	 * testrun logging class
	 */
	private final TestrunLogging logging;
		
	/**
	 * meta-data list
	 */
	private final LinkedList<MetaDataItemType> metaDataList = new LinkedList<>();
	
	/** number of files that have been deleted */
	private int numberOfDeletedFiles = 0;
	
	/**
	 * maps attachment's UUIDs to path and attachment-scope.<br>
	 * used to store the restored attachments of the original report in case of a {@linkplain RepeatAnalysisSuiteType repeat analysis}.
	 */
	private final Map<String, List<String>> attachmentRefs = new HashMap<>();
	
	/**
	 * project
	 */
	private String project="";
	
	/**
	 * subject
	 */
	private String subject="";
	
	/**
	 * comment
	 */
	private String comment="";
	
	/**
	 * operators name
	 */
	private String operatorName="";
	
	/**
	 * operators department
	 */
	private String operatorDepartment="";
	
	/**
	 * operators phone
	 */
	private String operatorPhone="";
	
	/**
	 * operators mail
	 */
	private String operatorMail="";
	
	/**
	 * report title
	 */
	private String title="";
	
	/**
	 * Ids of components registered for the current report; replaced by a new set in open() and
	 * openReport(), so duplicate detection is per report.
	 */
	private Set<String> registeredComponents = new HashSet<>();
	
	/** <code>true</code> if the testrun was stopped by the user */
	private boolean aborted = false;

	/**
	 * constructor.
	 * 
	 * @param ts TestSuiteType object
	 */
	public TestSuiteData(TestSuiteType ts) {
		// The two-argument constructor only sets fields; open() then starts the first run, so a
		// new instance is ready for getNextTestGroup().
		this(ts,false);
		open();	
	}

	/**
	 * 
	 * @deprecated creates an object without opening it, do not use
	 * 
	 * @param ts TestSuiteType object
	 * @param test unused
	 */
	@Deprecated
	public TestSuiteData(TestSuiteType ts, boolean test){
		testSuite = ts;
		reportIndex = 0;
		testRunData = TestRunData.getInstance();
		logging = testRunData.logging();
		// Remaining run count taken from the suite; a non-numeric value throws
		// NumberFormatException here, and hasMoreRuns() and getNextTestSuite() count it down.
		runs = Integer.parseInt(ts.getRuns());
		IPreferenceStore prefs = Activator.getDefault().getPreferenceStore();
		basicReportPath = prefs.getString("ReportPathPreference");
		reportPrefix = prefs.getString("LastReportPrefix");
		
		// Cleared once per constructed suite, before any group is handed out.
		TeachAndReplayHandler.clearStack();
	}

	/**
	 * returns an exception TestGroup for testing.
	 */
	public TestGroupData getExceptionGroup() {
		IAdapterManager mgr = Platform.getAdapterManager();
		List<TestGroupType> testGroup = testSuite.getTestGroup();
		// Scans from the last group backwards, so when several groups qualify the last one in the
		// suite is returned; null if none qualifies.
		for (int i = testGroup.size(); --i >= 0;) {
			TestGroupType tg = testGroup.get(i);
			if (tg.getType().equals("exception")) {
				IExchangeFileAdapter adapter = Checks.requireNonNull(mgr.getAdapter(tg,IExchangeFileAdapter.class));
				IExecutionStateAdapter stateAdapter = Checks.requireNonNull(mgr.getAdapter(tg, IExecutionStateAdapter.class));
				// Same eligibility test as getTheNextTestGroup(): active, at least one run and a
				// disabled state other than 4.
				if (adapter.getTestRunState(tg) && adapter.getRuns(tg) > 0 &&
						stateAdapter.getDisabledState(tg) != 4){
					ReportObject reportObject = new ReportObject(203, testRunData.getAktTestGroupData());
					reportObject.addParameter(Boolean.TRUE); 
					testRunData.addReportObject(reportObject);
					return new TestGroupData(tg);
				}
			}
		}
		return null;
	}

	/**
	 * return the next TestGroup for testing.
	 */
	public TestGroupData getNextTestGroup() {
		TestGroupData next;
		
		// Loops because getTheNextTestGroup() returns null for skipped groups; it increments
		// position on every call, so the loop ends once position reaches the group count.
		while (true) {
			// In the DEINIT state the position jumps ahead to the de-initialization group, and if
			// the suite has none, no further group is returned.
			if (testRunData.getTestRunState() == ITestRunnerGlobalKeys.DEINIT
					&& !findDeinitGroup()){
				return null;
			}
			if (position >= testSuite.getTestGroup().size()){
				return null;
			}
			next = getTheNextTestGroup();
			if (next != null) {
				return next;
			}
		}
	}

	/**
	 * Returns the group at the current position if it is runnable, otherwise null; either way the
	 * position moves one step on.
	 */
	private TestGroupData getTheNextTestGroup() {
		TestGroupType next = testSuite.getTestGroup().get(position);
		IAdapterManager mgr = Platform.getAdapterManager();
		IExchangeFileAdapter adapter = Checks.requireNonNull(mgr.getAdapter(next,IExchangeFileAdapter.class));
		IExecutionStateAdapter stateAdapter = Checks.requireNonNull(mgr.getAdapter(next,IExecutionStateAdapter.class));
		// Incremented before the checks, so a skipped group is consumed and never revisited.
		position++;
		if (adapter.getTestRunState(next)){
			if (adapter.getRuns(next) > 0) {
				if (stateAdapter.getDisabledState(next) != 4) {
					String  type = next.getType();
					// Exception groups are never returned from here; they are reached only through
					// getExceptionGroup().
					if (!type.equals("exception")) {
						// Initialization and de-initialization groups are reported as
						// administrative; any other type flips the flag to FALSE.
						Boolean isAdminGroup = Boolean.TRUE;
						if (type.equals("deInitialization")){
							deinit = true;
						}
						else if (!type.equals("initialization")){
							// user test group
							isAdminGroup = Boolean.FALSE;
						}
						ReportObject object = new ReportObject(305, this);
						object.addParameter(isAdminGroup);
						testRunData.addReportObject(object);
						return new TestGroupData(next);
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * moves the position forward to the de-initialization TestGroup.
	 * 
	 * @return <code>true</code> if a de-initialization TestGroup exists
	 */
	private boolean findDeinitGroup() {

		// Uses the first group of type deInitialization.
		for (int i = 0; i < testSuite.getTestGroup().size(); i++) {
			if (testSuite.getTestGroup().get(i).getType().equals("deInitialization")) {
				// The position only moves forward: if it is already past the group (for example
				// position 5, group at index 3) it stays at 5 and true is still returned.
				if (position < i) {
					position = i;
				}
				return true;
			}
		}

		return false;
	}

	

	/**
	 * close the report
	 * 
	 */
	@Override
	public void close() {
		closeReport();
	}
	
	public void closeReport(){
		try {
			// The footer must run before setExceptionOffset below, because it computes the error
			// count as the difference between the exception count and the old offset.
			writeFooter();
			logging.closeLogfile();

			// Moves the offset up to the current count, so the next run counts only new errors:
			// with count 7 and offset 2 this footer reported 5 errors, and the next starts from 7.
			testRunData.setExceptionOffset(testRunData.getExceptionCount());

			// create the zip-File if the local report is active
			boolean localReportActive = 
					Activator.getDefault().getPreferenceStore().
							getBoolean("LocalActivePreference");

			// Packs index.html and the log folder from the console log directory into logs.zip in
			// the report directory.
			if (localReportActive == true) {
				String zip = reportPath + File.separator + "logs.zip";				
				String basepath = logfilePath;
				String[] content = new String[]{"index.html","log"};
				ZipTools.zipFiles(zip,basepath,content);
			}
		}
		finally {
			/* abort information */
			if (aborted) {
				// The abort entries and the closing report object are posted from finally, so they
				// go out even if the footer, log closing or zip step throws.
				reportAbortInfo();
			}
			ReportObject obj = new ReportObject(300, this);
			obj.addParameter(logfilePath);
			testRunData.addReportObject(obj);
		}
	}

	/** writes the abort information if enabled in the preferences */
	private void reportAbortInfo() {
		
		// Only when this preference is set does a stopped run get the synthetic abort group and
		// test.
		boolean createReportObjects = Activator.getDefault().getPreferenceStore().getBoolean("AppendInfoTestAsStop");
		
		/* passed to the report engine after Testrunner Stop */
		if (createReportObjects) {
			TestGroupData group = addAbortGroup();
			TestCaseData test = addAbortTest(group);
			// The test is closed before its group, matching the order in which they were opened.
			test.close();
			group.close();
		}
	}

	/**
	 * Adds a test group which signalizes that the test run was stopped by user interaction.
	 * 
	 * @return the group 
	 */
	private TestGroupData addAbortGroup() {
		// Posted with FALSE, like a user group in getTheNextTestGroup(), before the group data
		// object is built.
		ReportObject object = new ReportObject(305,this);
		object.addParameter(Boolean.FALSE);
		testRunData.addReportObject(object);
		
		// Builds a one-run group in memory only; it is not added to the suite's group list.
		TestGroupType tg = new TestGroupType();
		tg.setName("abort");
		tg.setDescription("Testgroup indicating that the Testrun was stopped by the user");
		tg.setId("abort");
		tg.setRuns("1");
		
		return new TestGroupData(tg);
	}

	/**
	 * Adds an test case which signalizes that the test run was stopped by user interaction.
	 * 
	 * @param group
	 * @return the test 
	 */
	private TestCaseData addAbortTest(TestGroupData group) {
		// Announces the test case for the given group before the case data is created.
		testRunData.addReportObject(new ReportObject(206, group));
				
		TestCaseType tc = new TestCaseType();
		tc.setName("Abort");
		tc.setDescription("Test indicating that the Testrun was stopped by the user");
		tc.setId("Abort");
		tc.setRuns("1");
		tc.setRetry("0");
		tc.setType("administrativeCase");
		tc.setState("active");
		tc.setExpectedTime("00:00:00:00");
		
		return new TestCaseData(tc);
	}
	
	/**
	 * writes the test-suit footer-information into the log-file.
	 */
	private void writeFooter() {
		
		IAdapterManager am = Platform.getAdapterManager();
		IExchangeFileAdapter adapter = Checks.requireNonNull(am.getAdapter(testSuite, IExchangeFileAdapter.class));
		
		// Divides the inactive test case count by the suite's run count with integer division,
		// e.g. 7 over 3 runs gives 2; a run count of 0 would throw ArithmeticException.
		String inactiveTC = String.valueOf
				(adapter.getData(testSuite).getInactiveTestCaseCount() / Integer.parseInt(testSuite.getRuns()));
		String testCases = Integer.toString(testRunData.getTestCaseCounter());
		String administrativeCases = Integer.toString(testRunData.getAdministrativeCaseCounter());
		// Errors since this report's offset, e.g. count 9 and offset 4 gives 5.
		String detectedErrors = Integer.toString(testRunData.getExceptionCount() - testRunData.getExceptionOffset());
		int all = testRunData.getTestCaseCounter() + testRunData.getAdministrativeCaseCounter();
		String allTests = Integer.toString(all);
		// Tests without errors are all executed tests minus the detected errors, e.g. 12 tests and
		// 5 errors gives 7.
		String withoutErrors = Integer.toString(all - (testRunData.getExceptionCount() - testRunData.getExceptionOffset()));
		String testSuiteDuration = TimeCalculator.getDuration(getStartTime(), new Date());

		logging.writeTestCtrl("------------------------------------------------------------------------------");
		logAndAddNewStatisticReportObject("number of executed tests:", allTests);
		logAndAddNewStatisticReportObject("number of tests without script-errors:", withoutErrors);
		logAndAddNewStatisticReportObject("number of tests with detected script-errors:", detectedErrors);
		logAndAddNewStatisticReportObject("number of executed administrativeCases:", administrativeCases);
		logAndAddNewStatisticReportObject("number of executed testCases: ", testCases);
		logAndAddNewStatisticReportObject("number of inactive testCases: ", inactiveTC);
		logAndAddNewStatisticReportObject("complete test-time: ", testSuiteDuration);	
		logging.writeTestCtrl("------------------------------------------------------------------------------");
	}

	/**
	 * Log and add a new statistical information to the {@link TestRunData} report object.
	 */
	private void logAndAddNewStatisticReportObject(final String key, final String value) {
		// Pads the key with blanks so values line up in one column; a key longer than the blank
		// string would make substring throw StringIndexOutOfBoundsException.
		final String spaces = "                                             ".substring(key.length());
		logging.writeTestCtrl(key + spaces + value);
		
		final ReportObject obj = new ReportObject(303, this);
		obj.addParameter(key);
		obj.addParameter(value);
		
		testRunData.addReportObject(obj);
	}
	
	
	/**
	 * opens a new test-suit report.
	 */
	@Override
	public void open() {
		// Resetting position and deinit lets the same object be reopened for each run.
		position = 0;
		deinit = false;	
		
		// Starts from the base path because createProjects() appends each chapter name to
		// reportPath.
		reportPath = basicReportPath;
		
		Date start = new Date();
		startTime = start;
		testRunData.setSystemConfiguration(testSuite.getSystemConfiguration());
		testRunData.resetCounter();
		metaDataList.clear();
		// A new set, so components registered in the previous run may be registered again.
		registeredComponents = new HashSet<>();
		
		// Runs before the report folder is created so that the folder lands inside the chapter
		// directories.
		createProjects();   //needed to create the needed sub-directories
		
		// A repeat-analysis suite name already carries an old timestamp; the first
		// yyyy-MM-dd__HH-mm-ss match is removed while the preceding "__" stays, so no extra
		// separator is appended before the new timestamp.
		if (testSuite instanceof RepeatAnalysisSuiteType) {
			reportName = (reportPrefix +
					testSuite.getName().replaceFirst("[0-9]{4}-[0-9]{2}-[0-9]{2}__[0-9]{2}-[0-9]{2}-[0-9]{2}", ""));
		} else {
			reportName = (reportPrefix + testSuite.getName()) + "__";
		}
		
		DateFormat fmt = new SimpleDateFormat("yyyy'-'MM'-'dd'__'HH'-'mm'-'ss");
		// Appends the start time in the same pattern that OLD_REPORTS_PATTERN later recognises
		// when deleting old reports.
		reportName += fmt.format(start);
		
		boolean localReportActive = 
				Activator.getDefault().getPreferenceStore().
					getBoolean("LocalActivePreference");
		
		// Without a local report, reportPath points to the temp folder and no report folder,
		// exchange file or stylesheet copy is made.
		if (localReportActive) {
			createReportFolder();
		}
		else {
			reportPath = FileTools.getSystemTempEntry(ITestRunnerGlobalKeys.TEMP_DIR_NAME).getAbsolutePath();
		}
		
		// Must follow createReportFolder(), which may add a numeric suffix to reportName and
		// change reportPath.
		initReport();
		
		/* create the log for execution console */
		File logfilepath = new File
			(FileTools.getSystemTempEntry(ITestRunnerGlobalKeys.TEMP_DIR_NAME).getAbsolutePath() + File.separator + 
				testRunData.getCurrentCampaignRun() + "_" + testRunData.getCurrentCampaignPosition() + File.separator + runs + "_" + reportIndex);
		
		createLogDirectory(logfilepath);
		 
		/* add project, subject, comment, operator */
		getMetadata(testSuite.getMetaData().getMetaDataItem());
		
		writeHeader();
		testRunData.initAdministrativeCasesList();
		
		// Set the environment properties
		testRunData.fireTestStateEvent(new TestRunEvent(TestRunEvent.NEW_TESTSUITE, testSuite, startTime));
		testRunData.fireTestStateEvent(new TestRunEvent(TestRunEvent.METADATA, metaDataList));
		
		addVersionData();
		
		// Attachment restoration happens last, after the suite events were fired.
		if (testSuite instanceof RepeatAnalysisSuiteType) {
			cleanupForRepeatAnalysisSuiteType();
		}
	}
	
	/**
	 * Deletes formerly restored attachments, then restores all attachments of the report of the
	 * {@linkplain RepeatAnalysisSuiteType original test run} into the file system and
	 * stores their file-path and scope in {@link #attachmentRefs}.<br>
	 * Failures while restoring the attachments are logged.
	 * 
	 * @throws RuntimeException if report could not be connected or reloaded
	 */
	private void cleanupForRepeatAnalysisSuiteType() {
		
		// Removes files restored by an earlier run before new ones are written.
		deleteAttachments();
		RepeatAnalysisSuiteType repeatAnalysisSuiteType = (RepeatAnalysisSuiteType) testSuite;
		Report origReport = repeatAnalysisSuiteType.getReport();
		
		// get RO database connection
		DbConnection dbConnection = origReport.getDbConnection();
		// A missing or failed database connection aborts open() with a RuntimeException.
		if (dbConnection == null || !dbConnection.getStatus().isOK()) {
			throw new RuntimeException("could not connect to original report " + origReport.getName() + '.');
		}
		
		DbSession sessionRO = dbConnection.createSession();
		try {
			// A transaction is opened only to read; it is committed after restoring and rolled
			// back in finally if anything left it open.
			sessionRO.setAutoFlushAtCommit(false);
			sessionRO.beginTransaction();
			String origReportName = origReport.getName();
			
			// Reloads the report inside this session so its groups, tests and attachments can be
			// read from it.
			origReport = origReport.reload(sessionRO);
			if (origReport == null) {
				throw new RuntimeException("Original Report " + origReportName + " no more found in report database.");
			}

			// Cleared before restoring so only the attachments of this report are listed.
			attachmentRefs.clear();
			
			restoreAttachments(origReport, attachmentRefs);
			
			sessionRO.commitTransaction();
		}
		catch (IOException | SQLException e) {
			Log.logger(this).error("Unable to restore attachments from orginal report " + origReport.getName(), e);
			return;
		}
		finally {
			// Covers both caught failures and the RuntimeException for a missing report, which
			// still propagates after the rollback.
			if (sessionRO.isInsideTransaction()) {
				sessionRO.rollbackTransaction();
			}
		}
	}

	/**
	 * opens a new test-suit report.
	 */
	public void openReport(String name) {
		// Unlike open(), this keeps the position, uses the given name, increments reportIndex and
		// skips the system configuration, administrative case list and attachment restoration.
		deinit = false;
		reportIndex++;
		reportPath = basicReportPath;
		Date start = new Date();
		startTime = start;
	
		testRunData.resetCounter();
		metaDataList.clear();
		registeredComponents = new HashSet<>();
		
		createProjects();   //needed to create the needed sub-directories
		
		reportName = name + "__";
		
		DateFormat fmt = new SimpleDateFormat("yyyy'-'MM'-'dd'__'HH'-'mm'-'ss");
		reportName += fmt.format(startTime);
		
		boolean localReportActive = 
				Activator.getDefault().getPreferenceStore().
					getBoolean("LocalActivePreference");

		
		if (localReportActive) {
			createReportFolder();
		}
		else {
			reportPath = FileTools.getSystemTempEntry(ITestRunnerGlobalKeys.TEMP_DIR_NAME).getAbsolutePath();
		}

		initReport();
		
		/* create the log for execution console */
		File logfilepath = new File(FileTools.getSystemTempEntry(ITestRunnerGlobalKeys.TEMP_DIR_NAME).getAbsolutePath() +
				File.separator + testRunData.getCurrentCampaignRun() + "_" + testRunData.getCurrentCampaignPosition() + 
				File.separator + String.valueOf(reportIndex));

		// The log folder here is named only by reportIndex, which was incremented above, so each
		// call gets a fresh one.
		createLogDirectory(logfilepath);

		/* add project, subject, comment, operator */
		getMetadata(testSuite.getMetaData().getMetaDataItem());

		writeHeader();

		// Set the environment properties
		testRunData.fireTestStateEvent(new TestRunEvent(TestRunEvent.NEW_TESTSUITE, testSuite, startTime));
		testRunData.fireTestStateEvent(new TestRunEvent(TestRunEvent.METADATA, metaDataList));
		
		addVersionData();
	}

	/**
	 * Sets logfilePath, which closeReport() later zips from, and opens index.html in it as the
	 * console log.
	 */
	private void createLogDirectory(File logfilepath) {
		if (!logfilepath.exists()) {
			logfilepath.mkdirs();				
		}

		String path = logfilepath.getAbsolutePath();
		logfilePath = path;
		logging.openLogfile(path + File.separator + "index.html");		
		logging.writeOpenMessage(reportName);
		
		try {
			File logDir = new File(path + File.separator + "log");
			// A failure to create the log subfolder is only logged; the report continues.
			if (!logDir.exists()) {
				logDir.mkdirs();
			}
		} catch (Throwable e) {
			Log.logger(this).error("Unable to create log directory",e);
		}
	}
	
	private void createReportFolder() {		
		// Creates the folder first, because the exchange file and stylesheet are written into the
		// final reportPath.
		doCreateReportFolder();
		try {	        
			File exchangeFile = new File(reportPath + File.separator + "exchange.xml");
			IFileStore exchange = EFS.getStore(exchangeFile.toURI());
			// Copies the current exchange file as exchange.xml into the report folder; failures
			// are logged only.
			EXAMExchangeFileParser.getInstance().copyExchangeFile(exchange);
		} catch (CoreException e1) {
			Log.logger(this).error("Error in saving Execution file to report directory",e1);
		}
		saveStylesheetFileToReportFolder();		
	}

	private void doCreateReportFolder() {
		try {
			String reportPathName = reportPath + File.separator +
										reportName; 
			File reportFile = new File(reportPathName);
			IFileStore reportDir = EFS.getStore(reportFile.toURI());
			int index = 0;
			// If the name is taken, tries "-1", "-2" and so on: with "R" and "R-1" present the
			// folder becomes "R-2".
			while(reportDir.fetchInfo().exists()) {
				index++;
				reportFile = new File(reportPathName + "-" + Integer.toString(index));

				reportDir = EFS.getStore(reportFile.toURI());
			}
			
			reportDir.mkdir(EFS.NONE, null);
			// reportPath and reportName now describe the created folder including any suffix; on
			// CoreException both keep their old values.
			reportPath = reportDir.toString();
			reportName = reportDir.getName();
		} catch (CoreException e) {
			Log.logger(this).error("Unable to create report directory",e);
		}
	}
	private void initReport() {
		// Hands the suite, final report name, path and start time to the report engine.
		ReportObject obj = new ReportObject(301, this);
		obj.addParameter(testSuite);
		obj.addParameter(reportName);
		obj.addParameter(reportPath);
		obj.addParameter(startTime);
		testRunData.addReportObject(obj);
	}
	
	private void saveStylesheetFileToReportFolder() {
		IPreferenceStore prefs = Activator.getDefault().getPreferenceStore();
		String stFileName = prefs.getString("ReportStylesheetPreference");
		boolean xmlReportActive = prefs.getBoolean("XMLActivePreference");
		
		// A stylesheet is copied only if a path longer than one character is set and the XML
		// report is active.
		if ((stFileName.length() > 1) && (xmlReportActive)) {
			File sourceStyleSheetFile = new File(stFileName);
			File styleSheetFile = new File(reportPath + File.separator +  
					                            sourceStyleSheetFile.getName());
			if(sourceStyleSheetFile.exists()) {
				try {
					FileTools.copy(sourceStyleSheetFile,styleSheetFile);
				} catch (IOException e) {
					Log.logger(this).error("Error copying the Stylesheet File",e);
				}
			}
			else {
				Log.logger(this).error("Can't find the Stylesheet File", null);
			}
		}
		
		// delete the old reports
		File dir = new File(prefs.getString("ReportPathPreference"));
		// Old reports are searched under the base report path preference, independent of the
		// current chapter path.
		boolean reportDeletionActive = prefs.getBoolean("ReportDeletionPreference");
		if (reportDeletionActive) {
			deleteOldReports(dir);
			// numberOfDeletedFiles is never reset, so these counts add up over every run of this
			// object.
			if (numberOfDeletedFiles > 1) {
				Log.logger(this).info(numberOfDeletedFiles + " old reports successfully deleted");
			}
			else if (numberOfDeletedFiles == 1) {
				Log.logger(this).info(numberOfDeletedFiles + " old report successfully deleted");
			}
		}
	}

	/**
	 * Matches a whole file name: an identifier, "__", a date, "__", a time and an optional "_"; a
	 * name with a "-1" style suffix does not match.
	 */
	private static final Pattern OLD_REPORTS_PATTERN = Pattern.compile(
		"[_a-zA-Z@]+[_a-zA-Z0-9#@]*__" +	/* report name, no space */
		"(?<year>\\d\\d\\d\\d)-(?<month>\\d\\d)-(?<day>\\d\\d)" +
		"__" +
		"(?<hour>\\d\\d)-(?<minute>\\d\\d)-(?<second>\\d\\d)" +
		"_?"
	);
	
	private void deleteOldReports(File toDelete) {

		Date currentDate = new Date();
		String time = Activator.getDefault()
				.getPreferenceStore()
				.getString("TimeUntilDeletionPreference");
		// Retention in days from the preferences; a non-numeric value throws
		// NumberFormatException.
		long days = Integer.parseInt(time);
		
		// Subfolders are searched first, then the entry itself is checked, so a matching folder
		// may be deleted after its contents were examined.
		for (File file : toDelete.listFiles()) {
			if((file.isDirectory())) {
				deleteOldReports(file); //recursive
			}
			
			Matcher m = OLD_REPORTS_PATTERN.matcher(file.getName());
			// Only names matching the pattern completely are considered; all other files are left
			// alone.
			if (m.matches()) {
				String year = m.group("year");
				String month = m.group("month"); 
				String day = m.group("day");
				String hour = m.group("hour"); 
				String minute = m.group("minute"); 
				String second = m.group("second"); 
	
				// Reassembles the captured parts into a day.month.year time string for parsing.
				String date = String.format("%s.%s.%s  %s:%s:%s", day, month, year, hour, minute, second);
				
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
				Date timeStamp;
				try {
					timeStamp = simpleDateFormat.parse(date);
					doDeletion(file, currentDate, timeStamp,  days);
				} 
				catch (ParseException e) {
					e.getClass();
					Log.logger(this).info("Deletion of old reports" + 
							     " was not successful");
				}
			}
		}
	}

	private void doDeletion(File file, Date currentDate, 
							Date timeStamp, long days) {
		
		// Age of the report in milliseconds, compared with the retention period.
		long difference = currentDate.getTime() - timeStamp.getTime();
		// Days converted to milliseconds as long, e.g. 30 days gives 2,592,000,000.
		long timeUntilDeletion = (days * 24 * 60 * 60 * 1000);
		
		// Only reports strictly older than the retention period are removed; each success
		// increments numberOfDeletedFiles and each failure is logged as a warning.
		if (difference  > timeUntilDeletion) {
			String name = file.getName();
			if (file.isDirectory()) {
				boolean deleted = FileTools.deleteDirectory(file);
				if (deleted) {
					numberOfDeletedFiles++;
				}
				else {
					Log.logger(this).warn("Deletion of an old report" + 
							" failed: " + name + " could not be deleted.");
				}
			}
			else {
				boolean del = file.delete();
				if(del) {
					numberOfDeletedFiles++;
				}
				else {
					Log.logger(this).warn("Deletion of an old report" + 
							" failed: " + name + " could not be deleted.");
				}
			}
		}
	}

	private void createProjects() {
        // Chapters form a chain where each chapter holds the next; walking it for chapters A then
        // B yields base/A/B.
        ChapterType chapter = testSuite.getChapters().getChapter();
        
        while (chapter != null) {
        	// Each chapter is also announced to the report engine with its name and description.
        	createProjectForChapter(chapter);
            chapter = chapter.getChapter();
        }
	}

	private void createProjectForChapter(ChapterType chapter) {
		String chapterName = chapter.getName();		    		

        // send Project-Description to Reportengine //
		ReportObject obj = new ReportObject(304, this);
		obj.addParameter(chapterName);
		obj.addParameter(chapter.getDescription());
		testRunData.addReportObject(obj);
		
		boolean localReportActive = 
				Activator.getDefault().getPreferenceStore().
					getBoolean("LocalActivePreference");

		// Chapter folders are created only for a local, non-flat report; otherwise reportPath is
		// left unchanged.
		if (!Preferences.useFlatReport() && localReportActive) {
			reportPath += File.separator + chapterName;

			File reportFile = new File(reportPath);
			try {
				IFileStore reportDir = EFS.getStore(reportFile.toURI());
				// Existing chapter folders are reused, so several runs share them.
				if(!reportDir.fetchInfo().exists()) {
					reportDir.mkdir(EFS.NONE, null);
				}
			} catch (CoreException e) {
				Log.logger(this).error("Unable to create chapter directory",e);
			}
		}
	}
	private void addVersionData() {
		// The first entry records process type and tool version under the category Versions,
		// Environment, Tools.
		ReportObject obj = new ReportObject(302, this);
		
		// Add tool version information
		obj.addParameter(SystemTools.getProcessType());
		obj.addParameter(AbstractBasicUIPlugin.getVersionAndBuild());
	
		String[] arr = new String[]{"Versions", "Environment", "Tools" };
		obj.addParameter(arr);
		testRunData.addReportObject(obj);
		
		// add module version
		IConfigurationElement[] configurationElements = Platform
				.getExtensionRegistry().getExtensionPoint(
						"de.vw.exam.client.execution.testrunner.modules")
				.getConfigurationElements();
		// One entry per element contributed to the modules extension point, using the contributing
		// bundle's version; elements whose bundle is not found are skipped.
		for (IConfigurationElement configurationElement : configurationElements) {
			String symbolicName = configurationElement.getContributor()
					.getName();
			Bundle bundle = Platform.getBundle(symbolicName);
			if (bundle != null) {
				obj = new ReportObject(302, this);
				
				obj.addParameter(symbolicName);
				obj.addParameter(bundle.getVersion().toString());
				obj.addParameter(new String[]{"Versions", "Environment", "Modules"});
				testRunData.addReportObject(obj);
			}
		}
	}

	/**
	 * Header values come from fields filled by getMetadata() and from the system configuration set
	 * in open().
	 */
	private void writeHeader() {
		TestrunLogging l = logging;
		
		/* test-suit header-information */
		l.writeTestCtrl("test-suite started !!!");
		l.writeTestCtrl("test-suite name:           " + testSuite.getName());
		l.writeTestCtrl("model config name:         " + StringUtil.nonNull(testSuite.getConfigName()));
		l.writeTestCtrl("model config uuid:         " + StringUtil.nonNull(testSuite.getConfigUUID()));
		l.writeTestCtrl("test-suite description:    " + testSuite.getDescription());
		l.writeTestCtrl("test-suite system-config.: " + testRunData.getSystemConfigurationText());
		l.writeTestCtrl("------------------------------------------------------------------------------");
		l.writeTestCtrl("project:                   " + project);
		l.writeTestCtrl("subject:                   " + subject);
		l.writeTestCtrl("comment:                   " + comment);
		l.writeTestCtrl("operator:                  " + operatorName);
		l.writeTestCtrl("start-time:                " + startTime);
	}

	/**
	 * Appends to metaDataList, which open() and openReport() clear first, and sends each item to
	 * the report engine with an empty category.
	 */
	private void getMetadata(List<MetaDataItemType> metadataList) {
		Iterator<MetaDataItemType> ite = metadataList.iterator();
		
		while (ite.hasNext()) {
			MetaDataItemType metaData = ite.next();
			
			metaDataList.add(metaData);
			
			String name = StringUtil.nonNull(metaData.getLabel());
			String desc = StringUtil.nonNull(metaData.getValue());
		
			// send meta data to Reportengine //
			ReportObject obj = new ReportObject(302, this);
			obj.addParameter(name);
			obj.addParameter(desc);
			obj.addParameter(new String[]{""});
			testRunData.addReportObject(obj);
			
			// Labels are matched case-sensitively; a later duplicate label overwrites an earlier
			// one, and a label missing in this run leaves the value from an earlier run.
			if (name.equals("project")) {
				project = desc;
			} else
			if (name.equals("subject")){
				subject = desc;
			} else
			if (name.equals("operator")){
				operatorName = desc;
			} else
			if (name.equals("comment")){
				comment = desc;
			} else
			if (name.equals("department")){
				operatorDepartment = desc;
			} else
			if (name.equals("mail")){
				operatorMail = desc;
			} else
			if (name.equals("phone")){
				operatorPhone = desc;
			} else
			if (name.equals("title")){
				title = desc;
			}
		}
	}

	/**
	 * return the testsuit object.
	 */
	public TestSuiteType getTestSuite() {
		return testSuite;
	}

	/**
	 * return the reportname.
	 */
	public String getReportName() {
		return reportName;
	}

	/**
	 * return the report-path.
	 */
	public String getReportPath() {
		return reportPath;
	}

	/**
	 * returns true if the testsuit has more runs,
	 */
	public boolean hasMoreRuns() {
		// Greater than one because the run in progress is included in the count.
		if (runs > 1) {
			return true;
		}
		
		return false;
	}

	/**
	 * opens a new run for the testsuit.
	 */
	public TestSuiteData getNextTestSuite() {
		// Always closes the current run first; with runs set to 3 the object produces three
		// reports before null is returned.
		close();
		
		if (runs > 1) {
			runs--;
			// Reuses this object, so position, paths and counters are reset by open() rather than
			// by a new instance.
			open();
			return this;
		}
		
		return null;
	}

	/**
	 * return the start time of the test.
	 */
	@Override
	public Date getStartTime() {
		return startTime;
	}
	
	public LinkedList<MetaDataItemType> getMetaDataList() {
		return metaDataList;
	}

	/**
	 * the duration since the start of the test-suite.
	 */
	@Override
	public String getDuration() {
		return TimeCalculator.getDuration(startTime, new Date());
	}
	
	public boolean isDeinit(){
		return deinit;
	}
	
	public String getLogfilePath(){
		return logfilePath;
	}

	/**
	 * registers a component under its category.
	 * 
	 * @return <code>false</code> if the component was already registered
	 */
	public boolean registerComponent(String name, String[] category) {
		/* identifier has to be unique among all */
		StringBuilder id = new StringBuilder();
		// The id joins categories and name with dots, e.g. {"Versions","Tools"} and "X" gives
		// "Versions.Tools.X"; different splits producing the same dotted string count as one.
		for (String cat : category) {
			id.append(cat).append(".");
		}
		id.append(name);
		
		// Set.add returns false when the id was already registered for this report.
		return registeredComponents.add(id.toString());
	}

	/**
	 * 
	 * @return <code>Map&lt;String, List&lt;String&gt;&gt;</code>
	 * maps attachment's UUIDs to path and attachment-scope.<br>
	 * 
	 * Used to store the restored attachments of the original report in case of a {@linkplain RepeatAnalysisSuiteType repeat analysis}.
	 * 
	 * format of the list:
	 * <ol start="0">
	 * <li>path of the attachment data file</li>
	 * <li>{@linkplain ReportAttachmentScope attachment-scope}</li>
	 * </ol> 
	 */
	public Map<String, List<String>> getAnalysisAttachmentRefs() {
		// Returns the live map, which the next open() of a repeat analysis clears and refills.
		return attachmentRefs;
	}
	
	/**
	 * Delete all Attachments which were written during a former repeat analysis test.
	 * 
	 * Attachments get restored in the file system during the repeat analysis workflow.
	 */
	private static void deleteAttachments() {
		
		// Same folder that restoreAttachment() writes into, one subfolder per attachment UUID.
		File restored = new File(FileTools.getSystemTempEntry(ITestRunnerGlobalKeys.TEMP_DIR_NAME), "AnalysisRestoredAttachments");
		
		FileTools.deleteFilesInDirectory(restored);
	}
	
	private static void restoreAttachments(Report report, Map<String, List<String>> attachmentRefs)
			throws IOException, SQLException {
		
		Set<Grp> childGroups = report.getGrps();
		// Starts only from top-level groups, because the group overload already descends into
		// children; starting from every group would restore nested attachments more than once.
		for (Grp childGroup : childGroups) 
			if (childGroup.getParent() == null) 
				restoreAttachments(childGroup, attachmentRefs);
		
		Set<Attachment> attachments = report.getAttachments();
		// Attachments hanging directly on the report are recorded with scope REPORT.
		for (Attachment attachment : attachments) 
			restoreAttachment(attachment, attachmentRefs, ReportAttachmentScope.REPORT);
	}

	private static void restoreAttachments(Grp group, Map<String, List<String>> attachmentRefs)
			throws IOException, SQLException {
		
		// Depth first: child groups are handled before the tests of this group.
		List<Grp> childGroups = group.getChildren();
		for (Grp childGroup : childGroups) {
			
			restoreAttachments(childGroup, attachmentRefs);
		}

		List<Test> tests = group.getTests();
		for (Test test : tests) {
			
			restoreAttachments(test, attachmentRefs);
		}
	}

	private static void restoreAttachments(Test test, Map<String, List<String>> attachmentRefs)
			throws IOException, SQLException {
		
		// Subtest attachments are restored before the test's own attachments, which get scope
		// TEST.
		Set<Subtest> subTests = test.getSubtests();
		for (Subtest subTest : subTests) {
			
			restoreAttachments(subTest, attachmentRefs);
		}
		
		Set<Attachment> attachments = test.getAttachments();
		for (Attachment attachment : attachments) 
			restoreAttachment(attachment, attachmentRefs, ReportAttachmentScope.TEST);
	}

	private static void restoreAttachments(Subtest subTest, Map<String, List<String>> attachmentRefs)
			throws IOException, SQLException {
		
		// Attachments of a subtest are recorded with scope SUBTEST.
		Set<Attachment> attachments = subTest.getAttachments();
		for (Attachment attachment : attachments) 
			restoreAttachment(attachment, attachmentRefs, ReportAttachmentScope.SUBTEST);
	}

	private static void restoreAttachment(Attachment attachment, Map<String, List<String>> attachmentRefs, ReportAttachmentScope scope)
			throws IOException, SQLException {
		
		String uuid = attachment.getUuid();
		Long id = attachment.getId();
		Log.logger(TestSuiteData.class).info("restoring Attachment " + id + " (" + uuid + ")");
		
		// Each attachment gets its own folder named by its UUID, so equal file names from
		// different attachments do not overwrite each other.
		File attachmentDir = new File(new File(FileTools.getSystemTempEntry(ITestRunnerGlobalKeys.TEMP_DIR_NAME), "AnalysisRestoredAttachments"), uuid);
		if (!attachmentDir.exists()) {
			attachmentDir.mkdirs();
		}
		
		String attachmentFile = new File(attachmentDir, attachment.getName()).getAbsolutePath();
		// The stored data is uncompressed into the file; an IO or SQL failure propagates and stops
		// the whole restore.
		CompressData.doUncompressToFile(attachment.getAttachData().getBinaryStream(), attachmentFile);
		// The list holds the file path at index 0 and the scope name at index 1; a repeated UUID
		// replaces the earlier entry.
		attachmentRefs.put(uuid, Arrays.asList(attachmentFile, scope.name()));
	}

	/**
	 * Inform test-suite-data that testrun was stopped by user
	 */
	public void testrunStopped() {
		// Read by closeReport(); it is never reset, so every later close of this object also adds
		// the abort entries.
		aborted = true;
	}

	/**
	 * Return project 
	 * @return project
	 */
	public String getProject() {
		return project;
	}

	/**
	 * Return subject 
	 * @return subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * Return comment 
	 * @return comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Return name of operator 
	 * @return operator
	 */
	public String getOperatorName() {
		return operatorName;
	}

	/**
	 * Return department of operator 
	 * @return department
	 */
	public String getOperatorDepartment() {
		return operatorDepartment;
	}

	/**
	 * Return phone of operator 
	 * @return phone
	 */
	public String getOperatorPhone() {
		return operatorPhone;
	}

	/**
	 * Return mail of operator 
	 * @return mail
	 */
	public String getOperatorMail() {
		return operatorMail;
	}

	/**
	 * Return report title 
	 * @return title
	 */
	public String getTitle() {
		return title;
	}
}
