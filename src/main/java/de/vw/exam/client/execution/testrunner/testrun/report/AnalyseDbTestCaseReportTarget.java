/*
 * Merges a rerun of analysis sequences into an already stored test, instead of creating a new
 * test. initAnalysis finds the stored test whose "Begin Analysis:" subtest matches the check id
 * and builds the stored time spans of the rerun sequences. It then deletes the subtests and errors
 * inside those spans. While the rerun reports, new subtests and errors are stamped with times
 * inside the matching stored span. closeAnalysis splices the rerun's sequence log lines into the
 * uncompressed stored log before closing the test and updating the group valuation. initAnalysis
 * must run first, because test and analysisSequences are set there.
 */
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.execution.testrunner.testrun.ReportListenerRegistry;
import de.vw.exam.client.execution.testrunner.testrun.data.AnalysisRunData;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.report.datamodel.Measuredata;
import de.vw.exam.client.report.datamodel.Measurement;
import de.vw.exam.client.report.datamodel.Measureview;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.ReportHome;
import de.vw.exam.client.report.datamodel.Subtest;
import de.vw.exam.client.report.datamodel.SubtestItem;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.report.datamodel.util.DataModelFinder;
import de.vw.exam.client.report.datamodel.util.ValuationUpdater;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.util.util.CompressData;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.util.FutureBoolean;
import de.vw.exam.shared.common.util.TimeSpan;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Report target of a test case which was executed for a rerun analyses.</br>
 * Some changes to the super implementation: all subtests and errors that
 * belong to the rerun analysis sequence(s) are removed from the existing test,
 * because the rerun creates them anew. The log messages of these sequences are
 * replaced in the stored log file.</br>
 * Furthermore measure views are replaced in the already existing entries.
 */
public class AnalyseDbTestCaseReportTarget extends DatabaseTestCaseReportTarget {

	/**
	 * Time spans of the rerun analysis sequences</br>
	 * (from the "Begin Analysis:" subtest to the "End Analysis:" subtest)
	 */
	private AnalysisSequences analysisSequences;
	/**
	 * Currently processed analysis sequence. The value is <code>NULL</code>
	 * if no sequence is currently processed
	 */
	private TimeSpan currentAnalysisTSequence;

	/**
	 * The null passed to the parent takes the place of a group; the stored test is looked up later
	 * in initAnalysis rather than created.
	 */
	public AnalyseDbTestCaseReportTarget(DatabaseReportTarget reportTarget,
			Report reportModel, String reportPath) {
		super(reportTarget, null, reportModel, reportPath);
	}

	/**
	 * Returning this keeps a repeated test writing into the same stored test, so no second test
	 * entry is made.
	 */
	@Override
	public ITestCaseReportTarget repeatTest() {
		// do not repeat tests for analyse sequences
		return this;
	}

	/**
	 * Maps the live time onto the stored span, so the new subtests sort into the place of the
	 * removed ones. Say the stored span is 10:00–10:05 and the rerun's Begin subtest arrives at
	 * 14:00. Begin and every later subtest are stamped 10:00, and the End subtest is stamped
	 * 10:05.
	 */
	@Override
	public void createSubtest(String lbl, String valuation, Date startTime, String id, String type) {
		
		Date sTime = startTime;
		// The null check keeps a nested Begin from popping a second span; spans are taken in
		// stored order, so the n-th rerun sequence maps to the n-th stored one.
		if(lbl.startsWith("Begin Analysis:") && currentAnalysisTSequence == null) {
			currentAnalysisTSequence = analysisSequences.getNext();
		}
		else if(lbl.startsWith("End Analysis:")){
			if(currentAnalysisTSequence != null) {
				sTime = currentAnalysisTSequence.getEndTime();
			}
			// Cleared after the end time is taken, so the check below leaves the End subtest at
			// the span's end time.
			currentAnalysisTSequence = null;
		}
		
		if(currentAnalysisTSequence != null) {
			sTime = currentAnalysisTSequence.getStartTime();
		}
		
		super.createSubtest(lbl, valuation, sTime, id, type);
	}


	@Override
	public FutureBoolean appendAttachment(String filename, String docName, boolean deleteFile, String id) {
		AttachmentDescriptor attach = new AttachmentDescriptor(docName, id, this.test);
		attach.setFile(filename, this.reportPath, deleteFile);
		attach.setOverwrite(true);
		return DatabaseReportTargetUtil.getInstance().appendAttachment(attach);
	}

	/**
	 * Errors raised inside a sequence get the span's start time, like subtests, so they land in
	 * the range cleared by initAnalysis.
	 */
	@Override
	public void addError(String errText, String id, Date timestamp) {
		Date t = timestamp;
		if(currentAnalysisTSequence != null) {
			t = currentAnalysisTSequence.getStartTime();
		}
		super.addError(errText, id, t);
	}
	
	@Override
	public void addStep(Integer position, String namePath, String descriptionPath, String name, String description) {
		// steps are not recorded for an analysis rerun
	}
	
	@Override
	public void addMetaDataItem(String key, String value, String[] parents) {
		// just overwrite values
		overwriteMetaDataItem(key, value, parents);
	}
	
	/**
	 * Deletes any view with the same name before adding, so a rerun replaces the view rather than
	 * adding a second one; unknown measure names are ignored.
	 */
	@Override
	public void addMeasureView(String measurename, String measureview) {
		ReportModelEntity measure = super.getMeasureData(measurename);
		if (measure != null) {
			removeMeasureView(measure, measureview);
			DatabaseMeasureTestCaseReportTarget.addMeasureView(measureview, measure);
		}
	}
	
	@Override
	public void initAnalysis(String checkId, TestCaseType testCaseType, String id, Date startTime) {
		DbSession session = report.getDbConnection().createSession();
		session.setAutoCloseAtCommit(false);
		try {
			session.beginTransaction();
			// Returns the first test of this report with the given test-case id that holds a Begin
			// subtest for checkId.
			Test existingTest = findExistingTest(checkId, id, session);
			
			if(existingTest == null) {
				String errMsg = "Error saving report data. Corresponding AnalysisSequence " +
						"(ID=%s) could not be found";
				error(String.format(errMsg, checkId));
				// Returning here skips the listener, and test keeps its previous value.
				return;
			}
			
			test = existingTest;
			// The test is reloaded so the changes and deletions below belong to this session.
			test = test.reload(session);
			test.setTime(startTime);
			valuation = ValuationEnum.INFO;
			// Rebuilt from the stored measure data so later measure lookups find existing entries
			// by name.
			measureMap = new HashMap<>();
			for (Measuredata mesasuredata : test.getMeasuredatas()) {
				measureMap.put(mesasuredata.getName(), mesasuredata);
			}
			
			AnalysisRunData analysisData = TestRunData.getInstance().getAnalysisRunData();
			// Must be built before the removals, which use it to decide what falls inside a rerun
			// sequence.
			analysisSequences = new AnalysisSequences(test.getSubtests(), analysisData.getUuids());
			
			removeAnalysisSubtest();
			removeAnalysisError();
			
			session.commitTransaction();
		} catch (Throwable e) {
			error("Error saving report data", e);
		}
		finally {
			session.close();
		}
		
		if (test != null) {
			ReportListenerRegistry.getInstance().testOpened(test);
		}
	}
	
	/**
	 * When the test has no stored log, it is closed with the new log as is. Otherwise the stored
	 * log is uncompressed to "<log>_old" and merged with the new log into "<log>_merged", and the
	 * merged file is stored. If merging fails, testLogfile still names the current log, so the
	 * test is closed with the unmerged log and that file is kept.
	 */
	@Override
	public void closeAnalysis(String duration, Date endTime, String logFileFullName) {
		if (test == null) {
			return;
		}
		
		DbSession tmpSession = test.getDbConnection().createSession();
		tmpSession.setAutoFlushAtCommit(false);
		String oldLogfile = null;
		String currentLogfile = logFileFullName;
		String mergedLogfile = logFileFullName + "_merged";
		String testLogfile = logFileFullName;
		Long grpId = null;
		try {
			tmpSession.beginTransaction();
			test = test.reload(tmpSession);
			grpId = test.getGrp().getId();
			oldLogfile = writeLogFileToDisk(duration, endTime, logFileFullName);
			if(oldLogfile ==  null) {
				super.closeTest(duration, endTime, logFileFullName);
				testLogfile = null;
				return;
			}
			mergeLogFiles(oldLogfile, currentLogfile, mergedLogfile);
			testLogfile = mergedLogfile;
		}catch (Exception ex) {
			error("Error in replace analysis messages in logfile", ex);
		}finally {
			// The commit runs even after a failure. The uncompressed old log is always deleted;
			// the current log is kept when closeTest still needs it.
			tmpSession.commitTransaction();
			
			if(oldLogfile !=  null) {
				new File(oldLogfile).delete();
			}
			// The current log is deleted once it has been replaced by the merged file, and also in
			// the no-stored-log case where testLogfile became null.
			if(!currentLogfile.equals(testLogfile)) {
				new File(currentLogfile).delete();
			}
		}
		super.closeTest(duration, endTime, testLogfile);
		
		// grpId stays null when the reload failed, so no valuation update runs.
		if (grpId != null) {
			try {
				ValuationUpdater.instance.updateGroupValuationRecursive(grpId, test.getDbConnection(), true);
			} catch (Exception e) {
				error("Error during update of valuation", e);
			}
		}
	}

	private Test findExistingTest(String checkId, String tcId, DbSession session) {
		List<Test> tests = ReportHome.findTestByReportAndTestCaseId(report, tcId, session);
		for (Test existingTest : tests) {
			boolean isTestInCheck = isTestContainingAnalysisSeq(checkId,
					existingTest);
			if(isTestInCheck) {
				return existingTest;
			}
		}
		return null;
	}
	
	private void removeAnalysisError() {
		Iterator<de.vw.exam.client.report.datamodel.Error> errrIter = test.getErrors().iterator();
		while (errrIter.hasNext()) {
			de.vw.exam.client.report.datamodel.Error errorEntry = errrIter.next();
			Date time = errorEntry.getTime();
			
			removeAnalysisEntity(errrIter, errorEntry, time);
		}
	}

	private void removeAnalysisSubtest() {
		Iterator<Subtest> subtestIter = test.getSubtests().iterator();
		while (subtestIter.hasNext()) {
			Subtest subtest = subtestIter.next();
			Date time = subtest.getTime();
			
			removeAnalysisEntity(subtestIter, subtest, time);
		}
	}
	
	/**
	 * Deletes from both the loaded collection and the database, so the test in memory and the
	 * stored rows agree.
	 */
	private <T extends ReportModelEntity> void removeAnalysisEntity(Iterator<T> iter, ReportModelEntity subtest, Date time) {
		if(analysisSequences.isPart(time)) {
			iter.remove();
			subtest.getDbSession().delete(subtest);
		}
	}
	
	/**
	 * Returns null after closing the test when there is nothing to merge; the caller treats null
	 * as "already closed".
	 */
	private String writeLogFileToDisk(String duration, Date endTime,
			String logFileFullName) throws IOException, SQLException {
		Blob blob = test.getLogfile();
		if(blob == null) {
			super.closeTest(duration, endTime, logFileFullName);
			return null;
		}
		String oldLogfile = logFileFullName + "_old";
		CompressData.doUncompressToFile(blob.getBinaryStream(), oldLogfile);

		return oldLogfile;
	}

	private static boolean isTestContainingAnalysisSeq(String checkId,
			Test existingTest) {
		for (Subtest subtest : existingTest.getSubtests()) {
			if(subtest.getName().startsWith("Begin Analysis:")) {
				// A subtest counts only if it has an "Analysis" item whose value is checkId.
				SubtestItem subtestItem = DataModelFinder.findSubtestItem(subtest, "Analysis", checkId);
				if(subtestItem != null) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Uses its own session and logs errors instead of rethrowing, so a failed delete does not stop
	 * the new view from being added.
	 */
	private static void removeMeasureView(ReportModelEntity t, String name) {
		DbSession session = t.getDbConnection().createSession();
		session.setAutoCloseAtCommit(false);
		try {
			session.beginTransaction();
			ReportModelEntity measure = t.reload(session);
			Iterator<Measureview> iterator = getMeasureviews(measure);
			
			while(iterator.hasNext()) {
				Measureview mv = iterator.next();
				if (mv.getName().equals(name)) {
					iterator.remove();
					mv.getDbSession().delete(mv);
				}
			}

			session.commitTransaction();
		} catch (Throwable e) {
			LOGGER.error("Error saving report data", e);
		}
		finally {
			session.close();
		}
	}
	
	private static Iterator<Measureview> getMeasureviews(ReportModelEntity measure) {
		if(measure instanceof Measuredata) {
			return ((Measuredata)measure).getMeasureviews().iterator();
		}
		if(measure instanceof Measurement) {
			return ((Measurement)measure).getMeasureviews().iterator();
		}
		// Thrown for any other entity type; the caller's catch logs it.
		throw new IllegalArgumentException(measure.getClass()
				.getSimpleName() + " has no Measureviews");
	}

	private static void mergeLogFiles(String oldLogfile, String currentLogfile,
			String mergedLogfile) throws IOException {
		BufferedReader oldLogIn = null;
		BufferedReader currentLogIn = null;
		BufferedWriter mergedLogOut = null;
		try {
			oldLogIn = new BufferedReader(new FileReader(oldLogfile));
			currentLogIn = new BufferedReader(new FileReader(currentLogfile));
			mergedLogOut = new BufferedWriter(new FileWriter(mergedLogfile));
			
			merge(oldLogIn, currentLogIn, mergedLogOut);

		}finally {
			close(oldLogIn, currentLogIn, mergedLogOut);
		}
	}

	/**
	 * Copies the stored log line by line and swaps each rerun sequence for the matching block from
	 * the current log. Trace: old lines "A", "Begin Analysis: (u1)", "x", "End Analysis: (u1)",
	 * "B" with u1 rerun. "A" is copied; at Begin the u1 block from the current log is written; "x"
	 * and the old End line are skipped; "B" is copied. Lines with "append a new sub-test:" are
	 * always kept, even inside a sequence.
	 */
	private static void merge(BufferedReader oldLogIn,
			BufferedReader currentLogIn, BufferedWriter mergedLogOut)
			throws IOException {
		Set<String> uuids = TestRunData.getInstance().getAnalysisRunData().getUuids();
		String line = null;
		String analysisUuid = null;
		while((line=oldLogIn.readLine()) != null) {
			if(line.contains("append a new sub-test:") ||
					(!line.contains("Begin Analysis:") && analysisUuid == null)) {
				mergedLogOut.write(line);
				// No line break is written after the closing html tag.
				if(!line.contains("</html>")) {
					mergedLogOut.newLine();
				}
				continue; // no analysis logs
			}
			
			if(line.contains("Begin Analysis:") && analysisUuid == null){
				String uuid = getUuid(line);
				if(uuids.contains(uuid)) {
					analysisUuid = uuid;
					copyAnalysisMsgs(currentLogIn, mergedLogOut, analysisUuid);
				}else {
					mergedLogOut.write(line);
					mergedLogOut.newLine();
				}
			}
			else if(line.contains("End Analysis:")){
				String uuid = getUuid(line);
				if(uuid.equals(analysisUuid)) {
					analysisUuid = null;
				}
			}
		}
	}

	/**
	 * Takes the text between the first '(' and the first ')'; a line without them makes substring
	 * throw.
	 */
	private static String getUuid(String line) {
		return line.substring(line.indexOf('(')+1, line.indexOf(')'));
	}

	/**
	 * Each stream gets its own try, so one failing close does not stop the others from closing.
	 */
	private static void close(Closeable... closeables) {
		for (Closeable closeable : closeables) {
			if(closeable != null ) {
				try {
					closeable.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The current-log reader only moves forward, so rerun sequences must appear in the same order
	 * in both logs. Current-log lines outside a matching block are never written. If no Begin line
	 * is found, the reader is at its end and nothing is copied.
	 */
	private static void copyAnalysisMsgs(BufferedReader in, BufferedWriter out,
			String uuid) throws IOException {
		String line;
		
		String beginAnalysisLine = readUntilBeginAnalysisTag(in, uuid);
		if(beginAnalysisLine != null) {
			out.write(beginAnalysisLine);
			out.newLine();
		}
		
		line = null;
		while((line = in.readLine()) != null) {
			out.write(line);
			out.newLine();
			if(line.contains("End Analysis:")&& line.contains(uuid)) {
				break;
			}
		}
	}
	
	private static String readUntilBeginAnalysisTag(BufferedReader in,
			String uuid) throws IOException {
		String line = null;
		while((line = in.readLine()) != null) {
			if(line.contains("Begin Analysis:") && line.contains(uuid)){
				return line;
			}
		}
		return null;
	}


}
