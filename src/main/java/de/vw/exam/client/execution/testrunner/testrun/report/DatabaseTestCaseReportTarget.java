/*
 * Writes one test case's report into the database, with each public method opening its own
 * session, reloading the current Test into it, committing and closing. Subtest data is buffered
 * per thread id in the maps below and is persisted only when saveSubTestItems flushes it. That
 * happens when the same thread starts a new subtest, when the thread is unregistered, and on
 * repeatTest and closeTest. The overall valuation rises to the highest-ordinal subtest valuation
 * seen and is written together with the compressed logfile at closeTest. initTest must run first,
 * since it sets the valuation that createSubtest and setSubTestValuation compare against.
 */
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.testrun.ReportListenerRegistry;
import de.vw.exam.client.report.datamodel.CommentSubtest;
import de.vw.exam.client.report.datamodel.FreeSubtest;
import de.vw.exam.client.report.datamodel.Metadata;
import de.vw.exam.client.report.datamodel.Metadataitem;
import de.vw.exam.client.report.datamodel.NewSubtest;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.SimpleSubtest;
import de.vw.exam.client.report.datamodel.Subtest;
import de.vw.exam.client.report.datamodel.TableSubtest;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.Testrunitem;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.report.datamodel.util.DataModelFactory;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.hibernate.IEntity;
import de.vw.exam.client.utilities.util.file.FileTools;
import de.vw.exam.client.utilities.util.util.CompressData;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.util.FutureBoolean;
import de.vw.exam.shared.common.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.lob.BlobImpl;

/**
 * A report target writing to the database.
 *
 */
public class DatabaseTestCaseReportTarget extends DatabaseMeasureTestCaseReportTarget {

	protected final Report report;
	/**
	 * Pending subtest name per thread id; an entry marks an open subtest. Its key set drives the
	 * flush loops in closeTest and repeatTest, and entries are removed by the callers after
	 * flushing, not by saveSubTestItems.
	 */
	private final Map<String, String> subtestNameMap = new HashMap<String, String>();
	private final Map<String, String> subtestTypeMap = new HashMap<String, String>();
	private final Map<String, ValuationEnum> subtestValuationMap = new HashMap<String, ValuationEnum>();
	/**
	 * Labels here and values in the next map are parallel lists: the i-th value belongs to the
	 * i-th label.
	 */
	private final Map<String, List<String>> subtestLabelListMap = new HashMap<String, List<String>>();
	private final Map<String, List<String>> subtestValueListMap = new HashMap<String, List<String>>();
	/**
	 * Attachments waiting for their subtest entity; their container is set only once that subtest
	 * has been saved.
	 */
	private final Map<String, List<AttachmentDescriptor>> subtestAttachmentMap = new HashMap<>();
	/**
	 * Running valuation of the whole test. Subtests raise it by ordinal comparison, and closeTest
	 * writes it.
	 */
	protected ValuationEnum valuation;
	protected final String reportPath;
	private final Map<String, Date> subtestStartTimeMap = new HashMap<>();

	/**
	 * @param reportTarget the report target
	 * @param test         the test
	 * @param report       the report
	 */
	public DatabaseTestCaseReportTarget(DatabaseReportTarget reportTarget, Test test, Report report, String reportPath) {
		// reportPath is passed to every attachment descriptor's setFile.
		super(reportTarget, test);
		this.report = report;
		this.reportPath = reportPath;
	}

	/** {@inheritDoc} */
	@Override
	public void initTest(TestCaseType testCase, String id, Date startTime) {
		if (test == null) {
			return;
		}

		DbSession session = test.getDbConnection().createSession();
		session.setAutoCloseAtCommit(false);

		try {
			session.beginTransaction();
			// reload returns the Test bound to this session, and the field is replaced so that
			// later calls work on that instance.
			test = test.reload(session);
			// Resets the overall valuation and the measures for this run; INFO is the starting
			// point that subtests can only raise.
			valuation = ValuationEnum.INFO;
			measureMap = new HashMap<>();
			test.setName(testCase.getName());
			test.setTestCaseId(id);
			test.setTestComment("---");
			test.setDescription(testCase.getDescription());
			test.setTime(startTime);
			test.setValuation(ValuationEnum.INFO);
			test.setInitialValuation(ValuationEnum.INFO);
			// Takes the next index from the shared report target, the same counter used for
			// metadata items and added test cases.
			test.setSerialize(((DatabaseReportTarget) reportTarget).getNextIndex());
			addModelConfigMetadataitem(testCase);
			session.commitTransaction();
		} catch (Throwable e) {
			// Failures are logged, not thrown, so the listener below is notified even if saving
			// failed.
			error("Error saving report data", e);
		} finally {
			session.close();
		}
		ReportListenerRegistry.getInstance().testOpened(test);
	}

	/** {@inheritDoc} */
	@Override
	public void closeTest(String duration, Date endTime, String logfile) {
		if (test == null) {
			return;
		}

		DbSession session = test.getDbConnection().createSession();
		session.setAutoCloseAtCommit(false);

		try {
			session.beginTransaction();
			test = test.reload(session);
			// Flushes every thread's pending subtest into this test. saveSubTestItems reads name
			// entries but never removes them, so iterating the key set is not disturbed; the map
			// is cleared afterwards.
			for (String tid : subtestNameMap.keySet()) {
				saveSubTestItems(tid);
			}
			subtestNameMap.clear();
			test.setExecutionTime(duration);
			test.setValuation(valuation);
			test.setInitialValuation(valuation);
			String zipPath = FileTools.getSystemTempEntry(ITestRunnerGlobalKeys.TEMP_DIR_NAME).getAbsolutePath();
			// Appends the logfile's own name to the temp directory. For example, temp dir /tmp/t
			// and logfile /logs/run.log give /tmp/t/run.log, which is compressed to
			// /tmp/t/run.log.gz.
			zipPath = (zipPath + logfile.substring(logfile.lastIndexOf(File.separator)));
			File zipFile = null;
			try {
				CompressData.doCompressFile(logfile, zipPath + ".gz");
				zipFile = new File(zipPath + ".gz");
				try (FileInputStream fileInput = new FileInputStream(zipFile)) {
					test.setLogfile(new BlobImpl(fileInput, (int) zipFile.length()));
					// The commit reads the blob, so it runs while the stream is open. Without a
					// logfile, the flushed subtests and the final valuation are committed below.
					session.commitTransaction();
				} catch (IOException e) {
					error("Error reading logfile", e);
				}
			} catch (IOException e) {
				// compression of the logfile failed
				error("Error in saving logfile to database", e);
			} finally {
				// The temporary .gz is deleted whether or not reading and committing succeeded.
				if (zipFile != null) {
					zipFile.delete();
				}
			}
			// If compression or reading failed, the transaction is still open here and is
			// committed so the flushed subtests and the valuation are kept.
			if (session.isInsideTransaction()) {
				session.commitTransaction();
			}
		} catch (Throwable e) {
			error("Error saving report data", e);
		} finally {
			session.close();
		}

		ReportListenerRegistry.getInstance().testClosed(test);
	}

	/** {@inheritDoc} */
	@Override
	public ITestCaseReportTarget repeatTest() {
		if (test == null) {
			return this;
		}
		DbSession session = test.getDbConnection().createSession();
		session.setAutoCloseAtCommit(false);

		// The copy is built from the current test before the session opens. It becomes the target
		// of later calls only after the commit succeeds.
		Test testCase = DataModelFactory.createTest(test);
		try {
			session.beginTransaction();
			test = test.reload(session);
			// The copy joins the same group as the current test.
			test.getGrp().addTest(testCase);
			session.save(testCase);

			// Pending subtests are flushed to the old test, because the field still points at it
			// until the assignment after the commit.
			for (String tid : subtestNameMap.keySet()) {
				saveSubTestItems(tid);
			}
			subtestNameMap.clear();

			session.commitTransaction();
			// On failure the field keeps the old test, and this same target is returned either
			// way.
			test = testCase;
		} catch (Throwable e) {
			error("Error saving report data", e);
		} finally {
			session.close();
		}

		return this;
	}

	/** {@inheritDoc} */

	@Override
	public void createSubtest(String lbl, String valuationName, Date startTime, String threadId, String subtestType) {
		if (test == null) {
			return;
		}

		DbSession session = test.getDbConnection().createSession();
		session.setAutoCloseAtCommit(false);
		session.beginTransaction();

		try {
			test = test.reload(session);

			// Closes out whatever subtest this thread had open before the new one starts.
			saveSubTestItems(threadId);
			subtestNameMap.remove(threadId);

			session.commitTransaction();
		} catch (Throwable e) {
			error("Error saving report data", e);
		} finally {
			session.close();

			// Runs in the finally block, so the new subtest's buffers are set up even when
			// flushing the previous one failed. Fresh lists replace the old ones, including the
			// flushed subtest's attachment list.
			subtestLabelListMap.put(threadId, new ArrayList<String>());
			subtestValueListMap.put(threadId, new ArrayList<String>());
			subtestAttachmentMap.put(threadId, new ArrayList<AttachmentDescriptor>());

			// Subtest names are truncated to 254 characters.
			String label = StringUtil.limitLength(lbl, 254);
			ValuationEnum val = ValuationEnum.valueOfIgnoreCase(valuationName);
			subtestValuationMap.put(threadId, val);
			subtestNameMap.put(threadId, label);
			subtestTypeMap.put(threadId, subtestType);
			subtestStartTimeMap.put(threadId, startTime);

			// Only raises the overall valuation: a subtest valuation with a higher ordinal than
			// the current one replaces it, and a lower one leaves it unchanged.
			if (valuation.ordinal() < val.ordinal()) {
				valuation = val;
			}
		}

	}

	@Override
	public void addSubTestItem(String label, String value, String threadId) {
		if (test == null) {
			return;
		}

		try {
			// With no open subtest for the thread the lists are missing, and the resulting
			// NullPointerException is logged instead of thrown.
			subtestLabelListMap.get(threadId).add(label);
			subtestValueListMap.get(threadId).add(value);
		} catch (NullPointerException e) {
			error("Could not create Subtest item. Please make sure to create a Subtest first. ", e);
		}
	}

	@Override
	public void setSubTestValuation(String newValuation, String threadId) {
		if (test == null) {
			return;
		}

		// Ignored unless the thread has an open subtest. The subtest's own valuation is replaced
		// and may go down, while the overall valuation is only raised.
		if (subtestNameMap.get(threadId) != null) {
			ValuationEnum val = ValuationEnum.valueOfIgnoreCase(newValuation);
			subtestValuationMap.put(threadId, val);
			if (valuation.ordinal() < val.ordinal()) {
				valuation = val;
			}
		}
	}

	@Override
	public FutureBoolean appendSubTestAttachment(String filename, String description, boolean deleteFile,
			String threadId, String uuid) {
		if (test == null) {
			return DO_NOT_DELETE;
		}

		// The container is null because the subtest entity does not exist yet. saveSubTestItems
		// sets it later and passes the descriptor to the util a second time.
		AttachmentDescriptor attach = new AttachmentDescriptor(description, uuid, null);
		attach.setFile(filename, reportPath, deleteFile);
		attach.setOverwrite(false);

		List<AttachmentDescriptor> list = subtestAttachmentMap.get(threadId);
		if (list != null) {
			list.add(attach);
		} else {
			error("Could not create Subtest attachment. Please make sure to create a Subtest first.");
		}

		// The descriptor is handed to the util at once, even when no subtest list took it.
		return DatabaseReportTargetUtil.getInstance().appendAttachment(attach);
	}

	/** {@inheritDoc} */

	@Override
	public FutureBoolean appendAttachment(String filename, String description, boolean deleteFile, String uuid) {
		// Test-level attachment, so its container is the current test from the start.
		AttachmentDescriptor attach = new AttachmentDescriptor(description, uuid, test);
		attach.setFile(filename, reportPath, deleteFile);
		attach.setOverwrite(false);

		return DatabaseReportTargetUtil.getInstance().appendAttachment(attach);
	}

	/**
	 * Returns <code>true</code> if filename is empty. Otherwise, returns
	 * <code>false</code>.
	 * 
	 * @param filename filename to check.
	 * @return <code>true</code> if filename is empty. Otherwise, returns
	 *         <code>false</code>.
	 */
	protected boolean isFilenameEmpty(String filename) {
		// A filename of only whitespace counts as empty. The error is logged with a filled-in
		// stack trace, and the caller decides what to do with true.
		if (filename.trim().isEmpty()) {
			String message = "Unable to attach file. Given filename is empty.";
			error(message, new Exception(message).fillInStackTrace());
			return true;
		}
		return false;
	}

	/** {@inheritDoc} */

	@Override
	public void addStep(Integer repetition, final String sequenceName, final String sequenceDescription,
			final String parameterName, final String parameterSetDescription) {
		if (test == null) {
			return;
		}

		DbSession session = test.getDbConnection().createSession();
		session.setAutoCloseAtCommit(false);

		try {
			session.beginTransaction();
			Testrunitem dbStep = new Testrunitem();
			// Trims and collapses runs of plain spaces, but not tabs, to one space: "  Set  A "
			// becomes "Set A".
			dbStep.setParameterSetDescription(parameterSetDescription
					.trim()
					.replaceAll("\\u0020+", " "));
			dbStep.setParameterSetName(parameterName);
			dbStep.setSequenceDescription(sequenceDescription
					.trim()
					.replaceAll("\\u0020+", " "));
			dbStep.setSequenceName(sequenceName);
			// The repetition count is stored in the call stack field.
			dbStep.setCallStack(repetition);
			dbStep.setTest(test);
			session.save(dbStep);
			session.commitTransaction();
		} catch (Throwable e) {
			error("Error saving report data", e);
		} finally {
			session.close();
		}
	}

	/** {@inheritDoc} */

	@Override
	public void setTestValuation(String newValuation) {
		if (test == null) {
			return;
		}
		// Replaces the overall valuation outright, so unlike subtests it can lower it. Later
		// subtests can still raise it, and closeTest writes the result.
		valuation = ValuationEnum.valueOfIgnoreCase(newValuation);
	}

	@Override
	public void setTestComment(String comment) {
		if (test == null) {
			return;
		}

		DbSession session = test.getDbConnection().createSession();
		session.setAutoCloseAtCommit(false);
		// Unlike the other methods, exceptions are not caught here; they propagate once the
		// finally block has closed the session.
		try {
			session.beginTransaction();
			test = test.reload(session);
			test.setTestComment(comment);
			session.commitTransaction();
		} finally {
			session.close();
		}

	}

	/**
	 * Saves the sub test items.
	 * 
	 * @param threadID the thread id
	 */
	private void saveSubTestItems(String threadID) {
		if (test == null) {
			return;
		}

		// Removing the label list first means each subtest is flushed at most once. A second call
		// for the same thread finds no list and does nothing.
		List<String> labelList = subtestLabelListMap.remove(threadID);
		if (labelList != null) {
			String name = subtestNameMap.get(threadID);
			if (name == null) {
				// Missing name, type, valuation or start time fall back to defaults with a
				// warning.
				warn("No subtest name found. Using default one.");
				name = "Default_subtest_name";
			}
			String subtestType = subtestTypeMap.get(threadID);
			if (subtestType == null) {
				warn("No subtest type found. Using default one.");
				subtestType = "FREE_SUBTEST";
			}
			ValuationEnum val = subtestValuationMap.remove(threadID);
			if (val == null) {
				warn("No subtest valuation found. Using \"INFO\".");
				val = ValuationEnum.INFO;
			}

			Date startTime = subtestStartTimeMap.remove(threadID);
			if (startTime == null) {
				warn("No subtest start date time. Using current time.");
				startTime = new Date();
			}

			// When labels exist but values are missing, the subtest is dropped with an error. Its
			// labels, valuation and start time have already been removed.
			List<String> valueList = subtestValueListMap.remove(threadID);
			if (valueList == null) {
				error("Cannot save subtest " + name + " at test " + test.getName() + ". No values found.");
				return;
			}
			Long time = Long.valueOf(startTime.getTime());
			Subtest subtest = null;

			// The subtest class is chosen by label layout: a single "comment:" label gives a
			// CommentSubtest, a single "actual-value:" label a SimpleSubtest, and the exact
			// five-label sequence a NewSubtest. Anything else, such as an empty label list or one
			// other label, falls through to the type check.
			if (labelList.size() == 1) {

				if (labelList.get(0).equals("comment:")) {
					subtest = new CommentSubtest(name, val, time, test, null, valueList);
				} else if (labelList.get(0).equals("actual-value:")) {
					subtest = new SimpleSubtest(name, val, time, test, null, valueList);
				}
			} else if (labelList.size() == 5 && labelList.get(0).equals("label:")
					&& labelList.get(1).equals("actual-value:")
					&& labelList.get(2).equals("rated-value:")
					&& labelList.get(3).equals("dimension:")
					&& labelList.get(4).equals("comment:")) {
				subtest = new NewSubtest(name, val, time, test, null, valueList);
			}
			if (subtest == null) {
				// Only the exact type "TABLE_SUBTEST" gives a table. Any other type, including the
				// default, becomes a FreeSubtest.
				if (subtestType.equals("TABLE_SUBTEST")) {
					subtest = new TableSubtest(name, val, time, test, null, labelList, valueList);
				} else {
					subtest = new FreeSubtest(name, val, time, test, null, labelList, valueList);
				}
			}
			subtest.setInitialValuation(val);
			// Saves through the session the test was last reloaded into, so callers must reload
			// test inside an open transaction first; every caller here does.
			test.getDbSession().save((IEntity) subtest);
			// save attachments
			List<AttachmentDescriptor> attachmentDescriptors = subtestAttachmentMap.get(threadID);
			if (attachmentDescriptors != null) {
				for (AttachmentDescriptor attachmentDescr : attachmentDescriptors) {
					// Links each attachment to the saved subtest and passes it to the util again,
					// now with a container.
					attachmentDescr.setContainer((ReportModelEntity) subtest);
					DatabaseReportTargetUtil.getInstance().appendAttachment(attachmentDescr);
				}
			}

		}
	}

	@Override
	public void addMetaDataItem(String label, String value, String[] category) {
		if (test == null) {
			return;
		}
		final int nextIndex = ((DatabaseReportTarget) reportTarget).getNextIndex();
		DatabaseReportTargetUtil.getInstance().createMetadataItem(test, label, value, category, nextIndex);
	}

	@Override
	public void overwriteMetaDataItem(String label, String value, String[] category) {
		if (test == null) {
			return;
		}
		// The label is truncated before matching, so the comparison uses the truncated form.
		label = StringUtil.limitLength(label, 254);

		DbSession session = test.getDbConnection().createSession();
		try {
			session.beginTransaction();
			IEntity parent = test.reload(session);
			// Walks the category path from the test, creating missing levels. Each name is one
			// level, and the path needs at least one element because the final node is cast to
			// Metadata.
			for (String cat : category) {
				parent = DatabaseReportTargetUtil.getInstance().getOrCreateMetadata(cat, parent);
			}
			Metadata parentCat = (Metadata) parent;
			Metadataitem item = null;
			// The first child with an equal label is updated; otherwise a new item is created with
			// a fresh index. Overwriting "Version" twice under the same path leaves one item
			// holding the second value.
			for (Metadataitem child : parentCat.getMetadataitems()) {
				if (child.getLabel().equals(label)) {
					item = child;
					break;
				}
			}
			if (item == null) {
				item = new Metadataitem();
				item.setLabel(label);
				item.setSerialize(((DatabaseReportTarget) reportTarget).getNextIndex());
				parentCat.addMetadataitem(item);
				session.save(item);
			}
			item.setValue(value);
			session.commitTransaction();
		} catch (Throwable e) {
			error("Error saving report data", e);
		} finally {
			session.close();
		}
	}

	@Override
	public void addError(String name, String description, Date time) {
		if (test == null) {
			return;
		}

		DbSession session = test.getDbConnection().createSession();
		session.setAutoCloseAtCommit(false);

		try {
			session.beginTransaction();
			// The qualified name avoids java.lang.Error. The local variable does not hide the
			// error(...) method, which is still called in the catch below.
			de.vw.exam.client.report.datamodel.Error error = new de.vw.exam.client.report.datamodel.Error();
			error.setName(name);
			error.setDescription(description);
			error.setTime(time);
			error.setTest(test);
			error.setReport(report);
			session.save(error);
			session.commitTransaction();
		} catch (Throwable e) {
			error("Error saving report data", e);
		} finally {
			session.close();
		}
	}

	@Override
	public void addTestCase(String name, String description, String valuationName, String testcaseid, String testcomment,
			Date time, Object[][] metadata) {
		if (test == null) {
			return;
		}

		DbSession session = test.getDbConnection().createSession();
		session.setAutoCloseAtCommit(false);

		try {
			session.beginTransaction();
			test = test.reload(session);

			// Builds a sibling test in the current test's group entirely from the parameters, with
			// its own index and a placeholder execution time.
			Test tmptest = new Test();
			tmptest.setName(name);
			tmptest.setTestCaseId(testcaseid);
			tmptest.setTestComment(testcomment);
			tmptest.setDescription(description);
			tmptest.setTime(time);
			tmptest.setValuation(ValuationEnum.valueOfIgnoreCase(valuationName));
			tmptest.setInitialValuation(ValuationEnum.valueOfIgnoreCase(valuationName));
			tmptest.setSerialize(((DatabaseReportTarget) reportTarget).getNextIndex());
			tmptest.setExecutionTime("--:--:--:--");
			test.getGrp().addTest(tmptest);
			session.save(tmptest);
			// Without metadata, the new test is committed at once; the finally block still closes
			// the session.
			if (metadata == null) {
				session.commitTransaction();
				return;
			}
			// Each row is {label, value, category path as Object[]}. A row that is too short or
			// has the wrong types is logged and skipped, and the other rows and the test are still
			// committed.
			for (Object[] item : metadata) {
				try {
				String label = (String) item[0];
				String value = (String) item[1];
				Object[] category = (Object[]) item[2];
				String[] categoryString = new String[category.length];
				for (int i = 0; i < category.length; i++) {
					categoryString[i] = (String) category[i];
				}
				Metadataitem itemDB = new Metadataitem();
				itemDB.setLabel(StringUtil.limitLength(label, 254));
				itemDB.setValue(value);
				itemDB.setSerialize(((DatabaseReportTarget) reportTarget).getNextIndex());
				// The category path is resolved starting from the new test, not the current one.
				IEntity parent = tmptest.reload(session);
				for (String cat : categoryString) {
					parent = DatabaseReportTargetUtil.getInstance().getOrCreateMetadata(cat, parent);
				}
				Metadata parentCat = (Metadata) parent;
				parentCat.addMetadataitem(itemDB);
				session.save(itemDB);
				} catch (ArrayIndexOutOfBoundsException e) {
					error("Error adding metadata item to concurrent testcase. Invalid number of data fields.", e);
				} catch(ClassCastException e) {
					error("Error adding metadata item to concurrent testcase. Unexpected data types found.", e);
				}
			}

			session.commitTransaction();
		} catch (Throwable e) {
			error("Error saving report data", e);
		} finally {
			session.close();
		}
	}

	@Override
	public void unregisterThread(String threadId) {
		if (test == null) {
			return;
		}
		DbSession session = test.getDbConnection().createSession();
		session.setAutoCloseAtCommit(false);
		try {
			session.beginTransaction();
			test = test.reload(session);

			// Final flush when a thread ends. Its name entry is removed so the flush loops in
			// closeTest and repeatTest skip it.
			saveSubTestItems(threadId);
			subtestNameMap.remove(threadId);

			session.commitTransaction();
		} catch (Throwable e) {
			error("Internal error saving subtest data.", e);
		} finally {
			session.close();
		}

	}

	/* helper iface functions that are not used here */

	@Override
	public void initAnalysis(final String analysisId, final TestCaseType testCase, final String id, final Date startTime) {
		throw new UnsupportedOperationException("The operation is not allowed for a regular testrun!");
	}

	@Override
	public void closeAnalysis(String duration, Date endDate, String logfile) {
		throw new UnsupportedOperationException("The operation is not allowed for a regular testrun!");
	}

}
