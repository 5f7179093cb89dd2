package de.vw.exam.client.execution.testrunner.testrun.job;

import de.vw.exam.client.execution.testrunner.api.testrun.data.ITestData;
import de.vw.exam.client.execution.testrunner.api.testrun.data.TestCaseData;
import de.vw.exam.client.execution.testrunner.api.testrun.data.TestGroupData;
import de.vw.exam.client.execution.testrunner.api.testrun.data.TestSuiteData;
import de.vw.exam.client.execution.testrunner.api.util.TestrunUserUtil;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.testrun.ReportObject;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.testrun.overview.TestrunOverviewWriter;
import de.vw.exam.client.execution.testrunner.testrun.report.AbstractContainedReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.AnalyseDatabaseReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.DatabaseReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.IReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.ITestCaseReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.MultiReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.MultiTestCaseReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.MultiTestGroupReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.MultiTestSuiteReportTarget;
import de.vw.exam.client.execution.testrunner.testrun.report.XMLReportTarget;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.log.Logger;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;
import de.vw.exam.shared.common.util.FutureBoolean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * <b>Description:</b><br>
 * Background job to save the report from the several data: The basic report
 * targets will be created and the <code>MultiReportTarget</code> will be built
 * from the active report targets listed in {@link #getReportTarget()}. The
 * reportTarget class variable keeps the current MultiReportTarget during the
 * run of this job. All required data will be gathered from the queue, see
 * {@link #queue}. The report method will be called depending on the class
 * variables and the target data provided by the taken report object. The job
 * runs until a report object with the dispose function (1000) is taken from
 * the queue or the job is canceled.
 * 
 */
public class ReportJob extends Job {
	private static final String REPORTTARGET_EXT_POINT = "de.vw.exam.client.execution.testrunner.reporttarget";
	private static final String REPORTTARGET_EXT_POINT_CLASS = "implementation";
	private static final Logger LOG = Log.logger(ReportJob.class);

	/** Queue containing the ReportData for saving the report. */
	private final BlockingQueue<ReportObject> queue;
	/** The report target. */
	private MultiReportTarget reportTarget;

	/** The actually open test suite target, null if none open. */
	private MultiTestSuiteReportTarget currentReport = null;
	/** The actually open test group target, null if none open. */
	private MultiTestGroupReportTarget currentGroup = null;
	/** The actually open {@link ITestCaseReportTarget} target null if none open. */
	private MultiTestCaseReportTarget currentTest = null;
	/**
	 * All open test group targets.
	 * 
	 * <p>A call to init::TestGroup creates a new Report target, which will be saved
	 * in this map by the {@link ITestData} key.
	 * 
	 * <p>Using the map we can keep multiple targets for different TestGroups at the
	 * same time.
	 */
	private final Map<ITestData, MultiTestGroupReportTarget> groupTargets = new HashMap<ITestData, MultiTestGroupReportTarget>();
	/**
	 * All open {@link ITestCaseReportTarget} cases.
	 * 
	 * <p>A call to init::TestCase creates a new Report target, which will be saved
	 * in this map by the {@link ITestData} key.
	 * 
	 * <p>Using the map we can keep multiple targets for different TestCases at the
	 * same time.
	 */
	private final Map<ITestData, MultiTestCaseReportTarget> testTargets = new HashMap<ITestData, MultiTestCaseReportTarget>();

	/**
	 * All target paths which have files to delete locked by multiple reports.
	 */
	private final Map<String, List<FutureBoolean>> toDeleteLater = new HashMap<String, List<FutureBoolean>>();

	/**
	 * Creates the background process to save the report data into the configured targets.
	 * 
	 * <p>When run, the configured report targets will be retrieved with
	 * {@link #getReportTarget()}, then the single ReportData objects will be taken
	 * from the queue and processed.
	 * 
	 * @param queue all data for the report which has to be processed
	 */
	public ReportJob(final BlockingQueue<ReportObject> queue) {
		// TestrunOverviewWriter is prepared at construction, before run starts taking items;
		// closeTestrunOverviewWriter closes it when the loop ends.
		super("Save the ReportData");
		this.queue = queue;
		TestrunOverviewWriter.prepare();
	}

	protected IStatus run(final IProgressMonitor monitor) {
		// Start of the 10 second window used to pace the pending file deletions.
		long timeStamp = System.currentTimeMillis();
		// Targets are read from the preferences when the job starts running, so the settings in
		// force at that moment apply for the whole run.
		this.reportTarget = getReportTarget();
		ReportObject data = null;
		boolean canceled = false;
		do {
			if (monitor.isCanceled()) {
				// we don't know how many "stop signals" are left now. So clear them.
				canceled = true;
				queue.clear();
				break;
			}
			try {
				// take blocks until an item arrives, so a cancel is only noticed after the next
				// item is taken.
				data = queue.take();
			} catch (final InterruptedException e) {
				// In a do-while, continue jumps to the loop condition with data still holding the
				// previous item. If the first take is interrupted, data is null and the loop ends.
				continue;
			}
			final ITestData elementData = data.getTestData();
			// The item is routed by the type of its test data, and items of any other type are
			// ignored. Every item's function is still checked against 1000 by the loop condition.
			try {
				if (elementData instanceof TestCaseData) {
					processTestCaseData(data, elementData);
				} else if (elementData instanceof TestGroupData) {
					processTestGroupData(data, elementData);
				} else if (elementData instanceof TestSuiteData) {
					processTestSuiteData(data);
				}
			} catch (final RuntimeException e) {
				LOG.error("Error saving report data", e);
			}
			long now = System.currentTimeMillis();
			boolean itIsTime = false;
			// check the pending deletions at most every 10 seconds
			while (timeStamp + 10000 < now) {
				timeStamp += 10000;
				itIsTime = true;
			}
			if (itIsTime) {
				deleteDecidedFiles();
			}
		} while (data != null && data.getFunction() != 1000);

		// don't wait more hoping that the locks will dissolve
		deleteDecidedFiles();
		// Pending deletions are tried once more before the targets are disposed, and the overview
		// writer is closed last.
		reportTarget.dispose();
		closeTestrunOverviewWriter();

		return canceled ? Status.CANCEL_STATUS : Status.OK_STATUS;
	}

	/**
	 * Retrieves the configured ReportTargets from the PluginPreferences and the
	 * extension point.
	 * 
	 * @return a MultiReportTarget, which supplies all required methods to create a different report.
	 */
	protected MultiReportTarget getReportTarget() {
		// Targets are added in a fixed order: database, then XML, then extension contributions.
		// MultiReportTarget receives them in that order.
		final List<IReportTarget> targets = new ArrayList<IReportTarget>();
		IPreferenceStore preferenceStore = 
			de.vw.exam.client.execution.testrunner.internal.Activator.getDefault().getPreferenceStore();
		// database target
		if (preferenceStore.getBoolean("DBActivePreference")) {
			// In case of an analysis an "analyzing report" is built instead of the DB report.
			if (TestRunData.getInstance().isAnalysisRun()) {
				// The analysis target gets no toDeleteLater map, unlike the database and XML
				// targets.
				targets.add(new AnalyseDatabaseReportTarget());
			} else {
				targets.add(new DatabaseReportTarget().setToDeleteLater(toDeleteLater));
			}
		}
		// xml target
		boolean xmlReportActive = preferenceStore.getBoolean("XMLActivePreference");
		boolean localReportActive = preferenceStore.getBoolean("LocalActivePreference");
		// The XML target is only used when both the local and the XML preferences are on.
		if (localReportActive && xmlReportActive) {
			targets.add(new XMLReportTarget().setToDeleteLater(toDeleteLater));
		}
		// contributed plugins
		try {
			// If one contribution fails, the rest of the extension point is skipped. Targets added
			// before the failure stay in the list.
			addFromExtensionPoint(targets);
		} catch (CoreException e) {
			LOG.error("Error adding ReportTargets from Extension Point", e);
		}
		if (targets.isEmpty()) {
			// An empty list still yields a MultiReportTarget, so the queue is drained even though
			// nothing is saved.
			LOG.warn("No ReportTarget selected!! Check the Settings in the Preferences.", null);
		}
		return new MultiReportTarget(LOG, toDeleteLater, targets.toArray(new IReportTarget[targets.size()]));
	}

	/** Finds all report targets from the EXAM Extension Point.
	 * 
	 * @param targets the list to which the found report targets have to be added.
	 * @throws CoreException if an error occurs
	 */
	protected void addFromExtensionPoint(final List<IReportTarget> targets) throws CoreException {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint(REPORTTARGET_EXT_POINT);
		for (IConfigurationElement configurationElement : point.getConfigurationElements()) {
			Object o = configurationElement.createExecutableExtension(REPORTTARGET_EXT_POINT_CLASS);
			// One contribution of the wrong type throws and stops the loop for all later
			// contributions.
			if (!(o instanceof IReportTarget)) {
				String msg = "Contributed ReportTarget is not of type IReportTarget";
				throw new CoreException(new Status(IStatus.ERROR, "de.vw.exam.client.execution.testrunner", msg));
			}
			IReportTarget target = (IReportTarget) o;
			// Inactive contributions are neither added nor given the toDeleteLater map.
			if (target.isActive()) {
				target.setToDeleteLater(toDeleteLater);
				targets.add(target);
			}
		}
	}

	/**
	 * Processes the passed data for a TestSuite.
	 * 
	 * @param data the given ReportData
	 */
	private void processTestSuiteData(final ReportObject data) {
		// The suite target is created by the first suite item of any function. Function 300 clears
		// it, so the next suite item starts a new report.
		MultiTestSuiteReportTarget target = currentReport;
		if (target == null) {
			target = reportTarget.getNewReport();
			currentReport = target;
		}

		int function = data.getFunction();

		switch (function) {
		case 302:
			// Each poll takes the next payload value, so the argument order here must match the
			// order in which the producer queued them.
			target.addMetaDataItem((String) data.poll(), (String) data.poll(),
					(String[]) data.poll());
			break;
		case 308:
			target.appendAttachment((String) data.poll(), (String) data.poll(),
					data.pollInt() != 0, (String) data.poll());
			break;
		case 301:
			final TestSuiteType suite = (TestSuiteType) data.poll();
			// The suite stays set for reporting until function 300 resets it.
			TestrunUserUtil.setCurrentSuiteForReporting(suite);
			target.initReport(suite, (String) data.poll(),
					(String) data.poll(), (Date) data.poll());
			break;
		case 304:
			target.findOrCreateProject((String) data.poll(), (String) data.poll());
			break;
		case 303:
			target.addStatisticDataItem((String) data.poll(), (String) data.poll());
			break;
		case 309:
			target
					.teachData((String) data.poll(), (String) data.poll(), data
							.pollInt(), (String) data.poll(), data.pollBool(),
							true);
			break;
		case 310:
			target
					.teachFile((String) data.poll(), (String) data.poll(), data
							.pollInt(), (String) data.poll(), (String) data
							.poll(), true);
			break;
		case 305:
			// The new group target waits in currentGroup until the first item for a group key not
			// yet in groupTargets claims it.
			currentGroup = target.addGroup(data.pollBool());
			break;
		case 306:
			target.saveData();
			break;
		case 307:
			target.addModelMessage((String) data.poll(),
					(String) data.poll(), (String) data.poll(),
					(Date) data.poll());
			break;
		case 300:
			final String logfilepath = (String) data.poll();
			// currentReport is cleared after dispose, but the local target is still used for
			// deleting the temporary logfiles.
			target.dispose(logfilepath, true);
			currentReport = null;
			target.deleteTemporaryLogfiles(logfilepath);
			TestrunUserUtil.resetCurrentSuiteForReporting();
			break;
		case 311:
			target.overwriteMetaDataItem((String) data.poll(),
					(String) data.poll(), (String[]) data.poll());
			break;
		default:
			LOG.warn("Unsupported Report Function for TestSuite: "
							+ data.getFunction(), null);
		}
	}

	/**
	 * Processes the passed data for a TestGroup.
	 * 
	 * @param data the ReportData
	 * @param elementData the ReportData Key
	 */
	private void processTestGroupData(final ReportObject data,
			final ITestData elementData) {
		// A group key seen for the first time is bound to the pending currentGroup, which is then
		// cleared so it is used only once. With no pending group the target is null, and the
		// resulting exception is logged by run.
		MultiTestGroupReportTarget target = groupTargets.get(elementData);
		if (target == null) {
			groupTargets.put(data.getTestData(), currentGroup);
			target = currentGroup;
			currentGroup = null;
		}

		final int function = data.getFunction();
		switch (function) {
		case 201:
			target.initGroup((String) data.poll(), (String) data.poll(),
					(String) data.poll(), (Date) data.poll());
			break;
		case 202:
			target.closeGroup((String) data.poll());
			break;
		case 203:
			// A nested group is handed to the next unseen TestGroupData key.
			currentGroup = target.addGroup();
			break;
		case 204:
			// The test target is handed to the next unseen TestCaseData key.
			currentTest = target.addTest();
			break;
		case 200:
			target.dispose();
			// Removing the key means a later item with an equal key claims a new pending target.
			groupTargets.remove(data.getTestData());
			break;
		case 205:
			target.repeatGroup();
			break;
		case 206:
			currentTest = target.addAdminTest();
			break;
		default:
			LOG.warn("Unsupported Report Function for TestGroup: "
					+ data.getFunction(), null);
		}
	}

	/**
	 * Processes the passed data for a TestCase.
	 * 
	 * @param data the ReportData
	 * @param elementData the ReportData Key
	 */
	private void processTestCaseData(final ReportObject data,
			final ITestData elementData) {

		// A test key seen for the first time is bound to the pending currentTest, which is then
		// cleared so that one target serves only one key.
		MultiTestCaseReportTarget target = testTargets.get(elementData);
		if (target == null) {
			testTargets.put(data.getTestData(), currentTest);
			target = currentTest;
			currentTest = null;
		}

		final int function = data.getFunction();

		switch (function) {
		case 108:
			target.setVisibleForReport((String) data.poll(), (String) data
					.poll());
			break;
		case 124:
			target.showLegend((String) data.poll(), (String) data.poll());
			break;
		case 121:
			target.addMetaDataItem((String) data.poll(), (String) data.poll(),
					(String[]) data.poll());
			break;
		case 106:
			target.appendAttachment((String) data.poll(), (String) data.poll(),
					data.pollInt() != 0, (String) data.poll());
			break;
		case 128:
			target.appendSubTestAttachment((String) data.poll(), (String) data.poll(),
					data.pollInt() != 0, (String) data.poll(), (String) data.poll());
			break;
		case 107:
			// TestRunData starts new measure data before the measure is appended; function 142
			// does the same.
			TestRunData.getInstance().newMeasureData();
			target.appendMeasureData((String) data.poll(), (String) data.poll());
			break;
		case 142:
			TestRunData.getInstance().newMeasureData();
			target.appendPlaceholderMeasurement((String) data.poll(), (String) data.poll());
			break;
		case 140:
			target.appendMeasurement((String) data.poll(), (String) data.poll(), (String) data.poll(),
					(String) data.poll(),  data.pollInt() != 0);
			break;
		case 141:
			target.addMeasurementMetadata((String) data.poll(), (String) data.poll(),
					(String) data.poll(),  (String[]) data.poll());
			break;
		case 125:
			target.setTestComment((String) data.poll());
			break;
		case 126:
			target.addTestCase((String) data.poll(), (String) data.poll(),
					(String) data.poll(), (String) data.poll(),
					(String) data.poll(), (Date) data.poll(), (Object[][]) data
							.poll());
			break;
		case 122:
			target.addError((String) data.poll(),
					(String) data.poll(), (Date) data.poll());
			break;
		case 111:
			target.setSignalState((String) data.poll(), (String) data.poll(), 
					(String) data.poll(), (String) data.poll());
			break;
		case 112:
			target.setAllSignalState((String) data.poll(), (String) data.poll(), (String) data.poll());
			break;
		case 109:
			target.setMainCursor((String) data.poll(), (String) data.poll(),
					(String) data.poll(), data.poll().toString(), data.poll()
							.toString());
			break;
		case 110:
			target.setTraceCursor((String) data.poll(), (String) data.poll(),
					(String) data.poll(), data.poll().toString(), data.poll()
							.toString());
			break;
		case 117:
			target.addStep((Integer) data.poll(), (String) data.poll(),
					(String) data.poll(), (String) data.poll(), (String) data
							.poll());
			break;
		case 103:
			target
					.createSubtest((String) data.poll(), (String) data.poll(),
							(Date) data.poll(), (String) data.poll(),
							(String) data.poll());
			break;
		case 104:
			target.addSubTestItem((String) data.poll(), (String) data.poll(), (String) data.poll());
			break;
		case 101:
			target.initTest((TestCaseType) data.poll(), (String) data.poll(),
					(Date) data.poll());
			break;
		case 118:
			// The repeated test target waits in currentTest for the next unseen test key.
			currentTest = target.repeatTest();
			break;
		case 105:
			target.setSubTestValuation((String) data.poll(), (String) data
					.poll());
			break;
		case 119:
			target.setTestValuation((String) data.poll());
			break;
		case 123:
			target.addMeasureView((String) data.poll(), (String) data.poll());
			break;
		case 114:
			target.setSignalSystem((String) data.poll(), (String) data.poll(),
					(String) data.poll(), (String) data.poll());
			break;
		case 116:
			target.setSystemsMode((String) data.poll(), (String) data.poll(), data.pollInt());
			break;
		case 115:
			target.setSystemRange((String) data.poll(), (String) data.poll(),
					(String) data.poll(), data.poll().toString(), data.poll()
							.toString());
			break;
		case 102:
			// In an analysis run the test is closed as an analysis with the same three payload
			// values.
			if (TestRunData.getInstance().isAnalysisRun()) {
				target.closeAnalysis((String) data.poll(), (Date) data.poll(),
						(String) data.poll());
			} else {
				target.closeTest((String) data.poll(), (Date) data.poll(),
						(String) data.poll());
			}
			break;
		case 120:
			final String fileName = (String) data.poll();
			final String signalName = (String) data.poll();
			final String signalData = (String) data.poll();
			// A length mismatch records an error in the report, but the signal data is still added
			// afterwards.
			checkSignalLength(signalName, signalData, fileName, target);
			target.addSignalData(fileName, signalName, signalData);
			break;
		case 100:
			target.dispose();
			// The target is disposed before its key is dropped, so no later item can reach a
			// disposed target.
			testTargets.remove(data.getTestData());
			break;
		case 127:
			target.unregisterThread((String) data.poll());
			break;
		case 131:
			target.overwriteMetaDataItem((String) data.poll(),
					(String) data.poll(), (String[]) data.poll());
			break;
		case 130:
			target.initAnalysis((String) data.poll(),
					(TestCaseType) data.poll(), (String) data.poll(),
					(Date) data.poll());
			break;
		default:
			LOG.warn("Unsupported Report Function for TestCase: "
							+ data.getFunction(), null);
		}
	}

	/**
	 * Checks correspondence between signal length to measure length.
	 * 
	 * <p>Log message if there is a difference.
	 * @param signalName name of the signal
	 * @param signalData the values of the signal. It is just used to determine
	 *            the length
	 * @param fileName identifier for the measure data
	 * @param report Report target which closes the current testcase. Used for
	 *            error message.
	 */
	private static void checkSignalLength(final String signalName,
			final String signalData, final String fileName,
			final ITestCaseReportTarget report) {

		// The length of this signal is compared with the current signal length kept in
		// TestRunData.
		final int length = TestRunData.getInstance().getSignalLength(
				signalData);
		final int expected = TestRunData.getInstance().getCurrentSignalLength();
		if (length != expected) {
			StringBuilder message = new StringBuilder();
			message.append("In measure data ").append(fileName)
						.append(": Invalid length for signal ")
						.append(signalName).append(". Expected: ")
						.append(expected).append(", got: ").append(length)
						.append(". ");
			String advice = "\nPlease make sure that all signals for one measurement have the same length.";
			// The report only gets the message; the advice text goes to the log alone.
			report.addError("Invalid signal length", message.toString(), 
					new Date());
			LOG.error(message.toString() + advice);
		}
	}

	/** Close the Testrun overview writer and update the overview file history.
	 */
	private static void closeTestrunOverviewWriter() {
		TestrunOverviewWriter.close();

		List<String> history = new ArrayList<String>();
		// The new file name goes first, so the history runs from newest to oldest.
		history.add(TestrunOverviewWriter.getFileName());
		IPreferenceStore preferenceStore = 
			de.vw.exam.client.execution.testrunner.internal.Activator.getDefault().getPreferenceStore();
		String[] historyProperty = preferenceStore.getString("OverviewFileHistory").split(";");
		// Splitting an empty preference gives one empty element, which must not enter the history.
		if (!"".equals(historyProperty[0])) {
			for (String item : historyProperty) {
				history.add(item);
			}	
		}
		StringBuilder sb = new StringBuilder();
		// Only the first 5 names are kept, and duplicates are not removed. For example,
		// "a;b;c;d;e" plus f becomes "f;a;b;c;d".
		for (int i = 0; i < history.size() && i < 5; i++) {
			if (i > 0) {
				sb.append(";");
			}
			sb.append(history.get(i));
		}
		preferenceStore.setValue("OverviewFileHistory", sb.toString());
	}

	/**
	 * Returns the queue size of the report queue.
	 * 
	 * @return the queueSize
	 */
	public int getQueueSize() {
		return queue.size();
	}

	/** Checks if any archives are free for which the deletion has to happen later. */
	private void deleteDecidedFiles() {
		for (Iterator<Map.Entry<String, List<FutureBoolean>>> it = toDeleteLater.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, List<FutureBoolean>> entry = it.next();
			List<FutureBoolean> list = entry.getValue();
			// When removeDetermined returns true, the entry is dropped and its file is not
			// deleted.
			if (AbstractContainedReportTarget.removeDetermined(list)) {
				it.remove();
				continue;
			}
			// An empty list leaves no lock on the path, so the file is deleted and the entry
			// dropped.
			if (list.isEmpty()) {
				AbstractContainedReportTarget.deleteFile(entry.getKey());
				it.remove();
			}
		}
	}

}
