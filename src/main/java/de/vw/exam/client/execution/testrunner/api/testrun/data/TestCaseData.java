/*
 * Keeps the state of the test case that is currently running and turns its lifecycle into report
 * objects, log output and events on the TestRunData singleton. open() starts one run: it picks a
 * new HTML log file, writes the header lines and queues the case, its attributes and its
 * classification. close() waits for the logging synchronizer and then queues the duration.
 * getNextElement() and reportException() use the runs and retry counters to decide whether the
 * same object is opened again for another run.
 */
package de.vw.exam.client.execution.testrunner.api.testrun.data;

import de.vw.exam.client.execution.executionfile.extension.AnalysisType;
import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.api.enumeration.LogCategoryEnum;
import de.vw.exam.client.execution.testrunner.api.enumeration.LogLevelEnum;
import de.vw.exam.client.execution.testrunner.api.testrun.TestRunEvent;
import de.vw.exam.client.execution.testrunner.testrun.ReportObject;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.testrun.logging.TestrunLogging;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.utilities.util.util.Api;
import de.vw.exam.client.utilities.util.util.TimeCalculator;
import de.vw.exam.shared.common.executionfile.model.ClassificationDimensionType;
import de.vw.exam.shared.common.executionfile.model.ClassificationValueRef;
import de.vw.exam.shared.common.executionfile.model.ClassificationValueType;
import de.vw.exam.shared.common.executionfile.model.TestAttributeType;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.gc.util.GeneratorCommonConventions;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Holds all data of the current testcase.
 */
@Api
public class TestCaseData implements ITestData {

	// Testfall-Startzeit
	private Date startTime;

	// Wiederholungen des Testfalls
	private int runs;

	// Verbleibende Wiederholungen nach einem Fehler
	private int retry;

	// Informationen des Testfalls
	private TestCaseType testCase;

	/**
	 * Makes close() run only once per open(). open() resets it, and both reportException and
	 * getNextElement call close().
	 */
	private boolean closed;

	private final TestRunData testRunData;

	private final TestrunLogging logging;

	private String logfile;

	/**
	 * runs and retry are parsed from strings, so a non-numeric value throws NumberFormatException.
	 * Only retry is trimmed before parsing. A poison-type case is never opened here, so it has no
	 * start time and no log file.
	 */
	public TestCaseData(TestCaseType tc) {
		this.testCase = tc;
		this.testRunData = TestRunData.getInstance();
		this.logging = this.testRunData.logging();
		this.runs = Integer.parseInt(tc.getRuns());
		retry = Integer.parseInt(tc.getRetry().trim());
		if (!ITestRunnerGlobalKeys.POISON_TC_TYPE.equals(tc.getType()))
			open();
	}

	/**
	 * Test Constructor
	 */
	@Deprecated
	public TestCaseData(TestCaseType tc, boolean test) {
		// Never calls open(), so startTime and logfile stay null until open() is called.
		this.testCase = tc;
		this.testRunData = TestRunData.getInstance();
		this.logging = this.testRunData.logging();
		this.runs = Integer.parseInt(tc.getRuns());
		retry = Integer.parseInt(tc.getRetry().trim());
	}

	/**
	 * Measures from the start of the current run up to now, because open() resets startTime on
	 * every run.
	 */
	public String getDuration() {
		return TimeCalculator.getDuration(startTime, new Date());
	}

	public void close() {
		if (this.closed) {
			return;
		}
		int i=0;
		// When the timeout runs out, close continues even if the synchronizer is still active. An
		// interrupt is printed, and polling continues until the count is reached.
		while (this.logging.getSynchronizer().isActive() && i < 1000) { // Warten bis der Logging Synchronizer fertig ist
			try {
				i++;
				Thread.sleep(10); // 1000 * 10ms = 10sec max. Pause.
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		this.closed = true;
		Date endTime = new Date();
		String endTimeString = TimeCalculator.getDuration(startTime, endTime);

		this.logging.writeMessage("... test-duration: " + endTimeString, //$NON-NLS-1$
				LogCategoryEnum.TEST_CTRL, 
				ITestRunnerGlobalKeys.EXAM_LOG_CATEGORY, 
				LogLevelEnum.INFO);

		// Write the testcase logging and close it
		this.logging.closeTestCaseLogfile();

		// Testfall-Logging
		ReportObject obj = new ReportObject(102, this);
		// The parameters are queued in this order: the duration text, the end Date and the path of
		// the log file.
		obj.addParameter(endTimeString);
		obj.addParameter(endTime);
		obj.addParameter(this.logfile);

		this.testRunData.addReportObject(obj);
	} // public void close() {

	public void open() {
		Date start = new Date();
		this.startTime = start;
		this.closed = false;
		TestCaseType tc = this.testCase;

		// Needs a current test suite when it is called, because the log directory comes from that
		// suite's logfile path.
		File path = new File(TestRunData.getInstance().getAktTestSuiteData()
				.getLogfilePath());

		// Create the path for the logfiles
		if (!path.exists()) {
			path.mkdirs();
		} // if (!path.exists()) {

		String basepath = path.getAbsolutePath() + File.separator + "log" + File.separator; // $NON-NLS-1$

		int index = 0;
		
		// The quoted dashes and underscores are literal. For a case named Login and index 1, the
		// file name is built as Login__yyyy-MM-dd__HH-mm-ss_1.html inside the log folder.
		DateFormat df = new SimpleDateFormat("__yyyy'-'MM'-'dd'__'HH'-'mm'-'ss" //$NON-NLS-1$ 
				+ "_");

		String tcName = tc.getName();

		// Increments the index until a file name is unused, so repeated runs within the same
		// second get the suffixes _1, _2 and so on. The break at the end means the body completes
		// only once.
		while (true) {
			// Erzeuge Name für Logging.
			String logFileName = basepath + tcName + df.format(start) + (++index) + ".html"; // $NON-NLS-1$
			File english = new File(logFileName);
			if (english.exists()) {
				continue;
			} // if (nextEnglish.exists())
			this.logfile = logFileName;

			TestrunLogging log = this.logging;
			// The link uses the same name as the log file, relative to the suite's log path, so it
			// points to the file opened on the next line.
			log.writeHtmlLink("log" + File.separator + tcName + df.format(start) //$NON-NLS-1$
					+ index + ".html", tcName); //$NON-NLS-1$ // $NON-NLS-2$
			log.openTestCaseLogfile(logFileName);

			log.writeOpenMessage(tcName);

			log.writeTestCtrl("------------------------------------------------------------------------------");
			String message = "current-test-name:         " + tcName;
			log.writeTestCtrl("... " + message);

			message = "current-test-description:  " + tc.getDescription();
			log.writeTestCtrl("... " + message);

			// Takes the value of the first attribute labelled testCaseId. If there is no such
			// attribute, or its value is empty, it falls back to the id of the test case.
			String testCaseId = "";
			for (TestAttributeType atr : tc.getTestAttribute()) {
				if (atr.getLabel().equals("testCaseId")) {
					testCaseId = atr.getValue();
					break;
				}
			}

			if (testCaseId.isEmpty()) {
				testCaseId = tc.getId();
			}

			ReportObject obj = null;

			// An analysis case is queued with code 130 and its UUID as the first parameter. Any
			// other case is queued with code 101 and no UUID.
			if (tc instanceof AnalysisType) {
				obj = new ReportObject(130, this);
				obj.addParameter(((AnalysisType) tc).getUuid());
				obj.addParameter(tc);
				obj.addParameter(testCaseId);
				obj.addParameter(start);
				this.testRunData.addReportObject(obj);
			} else {
				obj = new ReportObject(101, this);
				obj.addParameter(tc);
				obj.addParameter(testCaseId);
				obj.addParameter(start);
				this.testRunData.addReportObject(obj);
			}

			// Each plain attribute is queued with code 121 and a category array that holds only
			// the empty string. The classifications below use the same code with the
			// Classification category.
			for (TestAttributeType attribute : tc.getTestAttribute()) {
				obj = new ReportObject(121, this);
				obj.addParameter(attribute.getLabel());
				obj.addParameter(attribute.getValue());
				obj.addParameter(new String[] { ITestRunnerGlobalKeys.EMPTY });
				this.testRunData.addReportObject(obj);
			}

			// Klassifizierung
			Map<ClassificationDimensionType, List<ClassificationValueType>> classificationMap = new HashMap<ClassificationDimensionType, List<ClassificationValueType>>();
			// Groups classification values by their dimension and skips references whose value is
			// null. Because a HashMap is used, the order of the dimensions in the report is not
			// fixed.
			for (ClassificationValueRef ref : tc.getClassificationValues()) {
				ClassificationValueType value = ref.getValue();
				if (value == null) {
					continue;
				}
				ClassificationDimensionType dim = value.getDimension()
						.getDimension();
				List<ClassificationValueType> valueList = classificationMap
						.get(dim);
				if (valueList == null) {
					valueList = new ArrayList<ClassificationValueType>();
					classificationMap.put(dim, valueList);
				}
				valueList.add(value);
			}

			for (Entry<ClassificationDimensionType, List<ClassificationValueType>> entry : classificationMap
					.entrySet()) {
				ClassificationDimensionType dim = entry.getKey();
				StringBuilder builder = new StringBuilder();
				// Joins the values of one dimension with commas. For example, the values low and
				// high become "low, high".
				for (Iterator<ClassificationValueType> iter = entry.getValue()
						.iterator(); iter.hasNext();) {
					ClassificationValueType val = iter.next();
					builder.append(val.getName());
					if (iter.hasNext()) {
						builder.append(", "); //$NON-NLS-1$
					}
				}
				obj = new ReportObject(121, this);
				obj.addParameter(dim.getName());
				obj.addParameter(builder.toString());
				obj.addParameter(new String[] { ITestRunnerGlobalKeys.METADATA_CLASSIFICATION_CATEGORY_NAME });
				this.testRunData.addReportObject(obj);
			}

			// Cases of type administrativeCase are registered with the run data and counted
			// separately. Every other type increments the normal test case counter.
			if (!tc.getType().equals("administrativeCase") && //$NON-NLS-1$ 
					!tc.getType().equals("administrativeCase")) { //$NON-NLS-1$ 
				this.testRunData.incrementTestCaseCounter();
			} else {
				this.testRunData.addAdministrativeCase(tc);
				this.testRunData.incrementAdministrativeCaseCounter();
			}
			// The event is fired only after all report objects for this run have been queued, and
			// it carries the same start time.
			TestRunEvent e = new TestRunEvent(TestRunEvent.NEW_TESTCASE, tc,
					start);
			this.testRunData.fireTestStateEvent(e);
			break;
		} // while (true)
	}

	/**
	 * For example, with runs=3 the first call returns this with runs=2, the second returns this
	 * with runs=1, and the third returns null. So the case runs three times in total, counting the
	 * run opened in the constructor. In the SUSPEND_DEINIT state the method returns null at once,
	 * without queuing an end object.
	 */
	public TestCaseData getNextElement() {
		close();
		if (this.testRunData.getTestRunState() == ITestRunnerGlobalKeys.SUSPEND_DEINIT) {
			runs--;
			return null;
		}
		if (this.runs > 1) {
			// Log the begin of a new test case run
			ReportObject obj = new ReportObject(118, this);
			this.testRunData.addReportObject(obj);

			this.runs--;
			open();
			return this;
		}
		// EXAM: Log the end of a test case run
		ReportObject obj = new ReportObject(100, this);
		this.testRunData.addReportObject(obj);
		return null;
	}

	/**
	 * Liefert den Namen des Testfall-Moduls zur&uuml;ck
	 * 
	 * @return Name des Python-Modueles
	 */
	public String getModuleName() {
		// The module name is derived from the UUID of the test case and not from its display name.
		return GeneratorCommonConventions.uuidToPythonModuleName(testCase
				.getId());
	}

	/**
	 * Signals an exception in the testcase.
	 */
	public void reportException(boolean tryRetry, String errorText,
			String stacktrace) {
		// Queues the error, then the ERROR valuation, and then closes the run. Because of this,
		// the close() inside the next getNextElement call returns immediately.
		ReportObject obj = new ReportObject(122, this);
		obj.addParameter(errorText);
		obj.addParameter(stacktrace);
		obj.addParameter(new Date());
		this.testRunData.addReportObject(obj);

		obj = new ReportObject(119, this);
		obj.addParameter(ValuationEnum.ERROR.name());
		this.testRunData.addReportObject(obj);

		close();

		// Trades one retry for one extra run. For example, runs=1 and retry=2 become runs=2 and
		// retry=1, so the next getNextElement call reopens the case instead of ending it.
		if (this.retry > 0 && tryRetry) {
			this.retry--;
			this.runs++;
			this.testRunData.incrementCompleteTestCaseCounter();
		} // if (this.retry > 0)
	} // public void reportException(String errorText,boolean tryRetry) {

	/**
	 * @return der Testfall
	 */
	public TestCaseType getTestCase() {
		return this.testCase;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return Testfall-Startzeit
	 */
	public Date getStartTime() {
		return this.startTime;
	}

	/**
	 * @return Anzahl verbleibender Durchl&auml;ufe
	 */
	public int getRemainingRuns() {
		// Counts the runs left after the current one, so the last run reports 0.
		return this.runs - 1;
	}

	/**
	 * For example, with 3 configured runs and runs=2, this returns 3 - 1 = 2. Retries raise runs
	 * above the configured value, so the result can be 0 or below.
	 */
	public int getCurrentRun() {
		return Integer.parseInt(this.testCase.getRuns())
				- this.getRemainingRuns();
	}

	/**
	 * Holt ein bestimmtes Testfall-Attribut
	 * @param label Name des Testfall-Attributs
	 * @return Wert des Testfall-Attributs
	 */
	public String getTestAttribute(String label) {
		// Returns the first attribute with a matching label. If no attribute matches, it returns
		// an empty string instead of null.
		for (TestAttributeType attribute : this.testCase.getTestAttribute()) {
			if (attribute.getLabel().equals(label)) {
				return attribute.getValue();
			}
		}
		return "";
	}

	/**
	 * Liefert die Eigenschaften des aktuellen AnalysisTestCase-
	 * TestCases. Falls der TestCase ein solcher ist, werden 
	 * seine Key/Value Paare (AnalysisName, CallId, ...) in einer Map
	 * zur&uuml;ckgegeben. Ist es ein normaler TestCase, ist die Map leer.
	 * @return Map
	 */
	public Map<String, String> getAnalysisInfo() {

		// A new map is built on every call, so changes made by the caller have no effect here. For
		// a case that is not an analysis case, the map stays empty.
		Map<String, String> analysisInfo = new HashMap<String, String>();

		if (this.testCase instanceof AnalysisType) {
			AnalysisType analysisType = (AnalysisType) this.testCase;
			analysisInfo.put(ITestRunnerGlobalKeys.REPEAT_ANALYSIS_ID,
					analysisType.getUuid());
			analysisInfo.put(ITestRunnerGlobalKeys.REPEAT_ANALYSIS_SEQUENCE,
					analysisType.getSequenceModule());
			analysisInfo.put(ITestRunnerGlobalKeys.REPEAT_ANALYSIS_TESTCASE,
					this.getModuleName());
			analysisInfo.put(ITestRunnerGlobalKeys.REPEAT_ANALYSIS_COMPOSITION,
					analysisType.getComposition());
			analysisInfo.put(ITestRunnerGlobalKeys.REPEAT_ANALYSIS_CALLID,
					analysisType.getCallId());
			analysisInfo.put(
					ITestRunnerGlobalKeys.REPEAT_ANALYSIS_VARIABLEMAPPING,
					analysisType.getVariableMapping());
		}

		return analysisInfo;
	}

	/**
	 * Replaces only the test case. runs, retry and startTime are kept, and the new case is used at
	 * the next open().
	 */
	public void setNextAnalysisType(AnalysisType analysisType) {
		this.testCase = analysisType;
	}

}
