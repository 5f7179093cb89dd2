/*
 * Builds one test case entry of an XML report in memory and saves it when the test closes. A group
 * target creates the entry and hands it in; initTest fills its header and resets the running
 * valuation, then subtest, attachment, step, metadata and error calls append children to the
 * current test. closeTest writes the final valuation before saving the report file and the
 * measurement data. Open subtests are tracked per thread id in a map, so subtest item, valuation
 * and attachment calls only work after createSubtest for the same thread. repeatTest swaps the
 * current entry for a fresh sibling in the same group.
 */
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.reportfile.control.EXAMReportFileParser;
import de.vw.exam.client.report.reportfile.model.ErrorTypeEx;
import de.vw.exam.client.report.reportfile.model.SubTestTypeEx;
import de.vw.exam.client.report.reportfile.model.TestCaseTypeEx;
import de.vw.exam.client.report.reportfile.model.reportfile.AttachmentType;
import de.vw.exam.client.report.reportfile.model.reportfile.GrpType;
import de.vw.exam.client.report.reportfile.model.reportfile.MetaDataCategory;
import de.vw.exam.client.report.reportfile.model.reportfile.MetaDataItemType;
import de.vw.exam.client.report.reportfile.model.reportfile.StepType;
import de.vw.exam.client.report.reportfile.model.reportfile.SubTestItemType;
import de.vw.exam.client.report.reportfile.model.reportfile.SubTestType;
import de.vw.exam.client.report.reportfile.model.reportfile.TestRunType;
import de.vw.exam.client.utilities.util.file.FileTools;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.util.FutureBoolean;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class XMLTestCaseReportTarget extends XMLMeasureTestCaseReportTarget {

	/**
	 * Maps a thread id to the subtest that thread opened most recently; entries are dropped on
	 * close, repeat or unregisterThread, while the subtest itself stays in the report.
	 */
	private final Map<String, SubTestType> subtestMap = new HashMap<String, SubTestType>();
	
	/**
	 * Running test valuation, written into the XML only in closeTest; subtest valuations can only
	 * raise it, while setTestValuation replaces it outright.
	 */
	private ValuationEnum valuation;

	public XMLTestCaseReportTarget(XMLReportTarget reportTarget, String reportPath, TestCaseTypeEx test) {
		super(reportTarget, reportPath, test);
		
	}
	
////////// ITestCaseReportTarget implementation
	
	@Override
	public void initTest(TestCaseType testCase, String id, Date startTime) {
		// Resets the running valuation, so a target reused through repeatTest starts again from
		// INFO.
		valuation = ValuationEnum.INFO;
		this.initMeasureStructure();
		
		test.setName(testCase.getName());
		test.setTestCaseId(id);
		test.setComment("---");
		test.setDescription(testCase.getDescription());
		test.setTime(startTime);
		test.setValuation(ValuationEnum.INFO.name());
		test.setInitialValuation(ValuationEnum.INFO.name());
		// Creates the run holder that addStep appends to, so initTest has to come before any
		// addStep.
		test.setTestRun(new TestRunType());

		addModelConfigMetadataitem(testCase);
	}
	
	@Override
	public void closeTest(String duration, Date endTime, String logfile) {
		// Clearing the thread map means later subtest calls for this test report an error instead
		// of writing into a closed entry.
		subtestMap.clear();
		test.setExecutionTime(duration);
		// Both valuation fields receive the same value before saving, so the file holds the final
		// result.
		test.setValuation(valuation.name());
		test.setInitialValuation(valuation.name());
		EXAMReportFileParser.getInstance().saveReportFile();
		saveMeasureXML();
	}
	
	/**
	 * Returns this target, now writing to a new test case entry appended to the same parent group.
	 */
	@Override
	public ITestCaseReportTarget repeatTest() {
		// Subtests from the previous entry must not receive items written for the new one.
		subtestMap.clear();
		TestCaseTypeEx newTest = new TestCaseTypeEx();
		// The cast assumes the current test sits inside a group; the new entry is appended after
		// the old one in that group's children.
		GrpType parent = (GrpType) test.getParent();
		newTest.setParent(parent);
		parent.getGrpOrTestCaseOrTestCaseStub().add(newTest);
		// The valuation field is left as is here; initTest sets it back to INFO for the new entry.
		test = newTest;
		return this;
	}
	
	@Override
	public void createSubtest(String label, String val, Date startTime, String threadId, String subtestType) {
		// Upper-casing keeps stored valuations uniform, for example "pass" becomes "PASS" in the
		// subtest and in the running test valuation.
		val = val.toUpperCase();
		
		// Only one open subtest per thread is tracked; the previous subtest of that thread stays
		// in the test's list but can no longer be addressed.
		subtestMap.remove(threadId);
		
		SubTestTypeEx subtest = new SubTestTypeEx();
		subtest.setName(label);
		subtest.setSubTestValuation(val);
		subtest.setSubTestInitialValuation(val);
		subtest.setTime(startTime);
		subtest.setType(subtestType);
		
		test.getSubtests().add(subtest);
		
		subtestMap.put(threadId, subtest);
		
		// A subtest valuation can raise the test valuation, for example an INFO test with a FAIL
		// subtest closes with whichever of the two comes later in the enum.
		updateValuation(val);
	}
	
	@Override
	public void addSubTestItem(String label, String value, String threadId) {
		// Without a prior createSubtest on the same thread the item is not added and only an error
		// is reported.
		SubTestType subtest = subtestMap.get(threadId);
		if(subtest==null) {
			String message = "Could not create Subtest item. Please make sure to create a Subtest first.";
			this.error(message, new Exception(message).fillInStackTrace());
		} else {
			SubTestItemType item = new SubTestItemType();
			item.setLabel(label);
			item.setValue(value);
			subtest.getSubTestItem().add(item);
		}
	}
	
	@Override
	public void setSubTestValuation(String val, String threadId) {
		SubTestType subtest = subtestMap.get(threadId);
		if(subtest==null) {
			String message = "Could not set Subtest valuation. Please make sure to create a Subtest first.";
			this.error(message, new Exception(message).fillInStackTrace());
		} else {
			// As in createSubtest, the value is upper-cased and also fed into the running test
			// valuation.
			val = val.toUpperCase();
			subtest.setSubTestValuation(val);
			subtest.setSubTestInitialValuation(val);
		
			updateValuation(val);
		}
	}

	// Keeps the most severe valuation seen so far
	private void updateValuation(String val) {
		ValuationEnum testValuation = ValuationEnum.valueOfIgnoreCase(val);
		// Ordinals decide severity, so the result depends on the declaration order of the enum
		// constants; a lower-ranked value never lowers the current one.
		if (valuation.ordinal() < testValuation.ordinal()) {
			valuation = testValuation;
		}
	}

	@Override
	public FutureBoolean appendAttachment(String filename, String description, boolean deleteFile, String uuid) {
		// A blank name such as "  " is rejected before any file lookup.
		if(filename.trim().isEmpty()) {
			String message = "Unable to attach file. Given filename is empty.";
			this.error(message, new Exception(message).fillInStackTrace());
			return DO_NOT_DELETE;
		}
		
		File attachment = null;
		File targetfile = null;
		try {
			attachment = new File(filename);
			if(!attachment.exists()) { // Fall back to a file of the same name in the report directory
				// Only the last name part is kept, so "/tmp/shot.png" falls back to
				// reportPath/shot.png.
				attachment = new File(reportPath+File.separator+attachment.getName());
				if(!attachment.exists()) {
					this.error("Unable to attach file "+filename+". File does not exist.", null);
					return DO_NOT_DELETE;
				}
			}
			
			// Directories are rejected because only single files are copied into the report
			// directory.
			if(attachment.isDirectory()) {
				String message = "Unable to attach file "+attachment.getAbsolutePath()+". Given filename is a directory.";
				this.error(message, new Exception(message).fillInStackTrace());
				return DO_NOT_DELETE;
			}
				
			// The attachment always ends up in the report directory under its own name; the XML
			// entry stores only that name, not a path.
			targetfile = new File(reportPath+File.separator+attachment.getName());
			// An existing file of that name is reused without copying, so a second attachment with
			// the same name points at the first file.
			if(!targetfile.exists()) {
				try {
					FileTools.copy(attachment, targetfile);
				} catch(IOException e) {
					this.error("Failed to copy the attachment file "+filename, e);
					// Nulling the target file keeps the finally block from asking for deletion
					// after a failed copy.
					targetfile = null;
					return DO_NOT_DELETE;
				}
			}
			
			AttachmentType attachmentXML = new AttachmentType();
			// A non-null return from the finally block happens only after this point, so deletion
			// is requested only when the entry was recorded; when the source was found through the
			// report-directory fallback, source and target are the same path and DO_NOT_DELETE is
			// returned.
			attachmentXML.setName(targetfile.getName());
			attachmentXML.setDescription(description);
			attachmentXML.setUuid(uuid);
			test.getAttachments().add(attachmentXML);
		} finally {
			// Avoid deleting the original file if:
			// - deleteFile is false,
			// - the attachment was not created,
			// - the attachment is (somehow) the exact same as the original file.
			if(attachment!=null && targetfile!=null && deleteFile && !attachment.equals(targetfile))
				return DELETE_IMMEDIATELY;
		}
		
		return DO_NOT_DELETE;
	}
	/**
	 * Adapted attachment creation for subtest methods.
	 */
	@Override
	public FutureBoolean appendSubTestAttachment(String filename, String description, boolean deleteFile, String threadId, final String uuid) {
		// Same lookup, copy and deletion rules as appendAttachment, but the entry goes to the
		// subtest open on the given thread.
		if(filename.trim().isEmpty()) {
			String message = "Unable to attach file. Given filename is empty.";
			this.error(message, new Exception(message).fillInStackTrace());
			return DO_NOT_DELETE;
		}
		
		File attachment = null;
		File targetfile = null;
		try {
			attachment = new File(filename);
			if(!attachment.exists()) { // Fall back to a file of the same name in the report directory
				attachment = new File(reportPath+File.separator+attachment.getName());
				if(!attachment.exists()) { 
					this.error("Unable to attach file "+filename+". File does not exist.", null);
					return DO_NOT_DELETE;
				}
			}
			
			if(attachment.isDirectory()) {
				String message = "Unable to attach file "+attachment.getAbsolutePath()+". Given filename is a directory.";
				this.error(message, new Exception(message).fillInStackTrace());
				return DO_NOT_DELETE;
			}
				
			// The file is copied before the subtest is looked up, so a missing subtest leaves the
			// copy in the report directory.
			targetfile = new File(reportPath+File.separator+attachment.getName());
			if(!targetfile.exists()) {
				try {
					FileTools.copy(attachment, targetfile);
				} catch(IOException e) {
					this.error("Failed to copy the attachment file "+filename, e);
					targetfile = null;
					return DO_NOT_DELETE;
				}
			}
			
			AttachmentType attachmentXML = new AttachmentType();
			attachmentXML.setName(targetfile.getName());
			attachmentXML.setDescription(description);
			attachmentXML.setUuid(uuid);
			SubTestType subtest = subtestMap.get(threadId);
			if(subtest==null) {
				String message = "Could not add Subtest attachment. Please make sure to create a Subtest first.";
				this.error(message, new Exception(message).fillInStackTrace());
				// Nulling the target file here keeps the source file from being deleted when no
				// entry was recorded.
				targetfile = null;
				return DO_NOT_DELETE;
			}
			subtest.getAttachments().getAttachment().add(attachmentXML);
		} finally {
			// Avoid deleting the original file if:
			// - deleteFile is false,
			// - the attachment was not created,
			// - the attachment is (somehow) the exact same as the original file.
			if(attachment!=null && targetfile!=null && deleteFile && !attachment.equals(targetfile))
				return DELETE_IMMEDIATELY;
		}
		
		return DO_NOT_DELETE;
	}
	
	
	
	@Override
	public void addStep(Integer iteration, String sequenceName, String sequenceDescription, String parameterName, String parameterSetDescription) {
		StepType xmlStep = new StepType();
		xmlStep.setParameterSetDescription(parameterSetDescription);
		xmlStep.setParameterSetName(parameterName);
		xmlStep.setSequenceName(sequenceName);
		xmlStep.setSequenceDescription(sequenceDescription);
		// The iteration number is stored in the step's call stack field.
		xmlStep.setCallStack(iteration);
		test.getTestRun().getStep().add(xmlStep);
	}

	@Override
	public void setTestValuation(String newValuation) {
		// Overwrites without comparing, so a call here can lower the valuation; later subtest
		// valuations can still raise it again.
		valuation = ValuationEnum.valueOfIgnoreCase(newValuation);
	}
	
	@Override
	public void setTestComment(String comment) {
		// Skips silently when no test entry is set.
		if(test!=null)
			test.setComment(comment);
	}
		
	@Override
	public void addMetaDataItem(String label, String value, String[] category) {
		MetaDataItemType item = new MetaDataItemType();
		item.setLabel(label);
		item.setValue(value);
		
		// Each category name descends one level, for example {"Env", "Host"} puts the item under
		// Env and then Host, creating missing levels; the item is added to the last category
		// reached.
		Object parent = test;
		for(String cat : category) {
			// Adding the same label twice yields two items; overwriteMetaDataItem replaces
			// instead.
			parent = XMLReportTargetUtil.getOrCreateMetadata(cat,parent);
		}
		((MetaDataCategory)parent).getMetaDataItem().add(item);
	}
	
	@Override
	public void overwriteMetaDataItem(String label, String value, String[] category) {
		// Follows the same category path as addMetaDataItem, then updates the first item with a
		// matching label or appends a new one.
		MetaDataItemType item = null;

		Object parent = test;
		for(String cat : category) {
			parent = XMLReportTargetUtil.getOrCreateMetadata(cat,parent);
		}
		
		MetaDataCategory parentCat = (MetaDataCategory)parent;
		for(MetaDataItemType itemXML : parentCat.getMetaDataItem()) {
			// Only the first match is updated, so earlier duplicates created by addMetaDataItem
			// keep their values apart from that one.
			if(itemXML.getLabel().equals(label)) {
				item = itemXML;
				break;
			}
		}
		
		if(item==null) {
			item = new MetaDataItemType();
			item.setLabel(label);
			parentCat.getMetaDataItem().add(item);
		}
		
		item.setValue(value);
	}
	
	@Override
	public void addError(String name, String description, Date time) {
		ErrorTypeEx xmlError = new ErrorTypeEx();
		xmlError.setName(name);
		xmlError.setDescription(description);
		xmlError.setTime(time);
		
		test.getErrors().add(xmlError);
	}
	
	@Override
	public void addTestCase(String name, String description, String valuation, String testcaseid, String testcomment, Date time, Object[][] metadata) {
		// Records a complete test case next to the current one without changing which test this
		// target writes to.
		TestCaseTypeEx tmptest = new TestCaseTypeEx();
		tmptest.setComment(testcomment);
		tmptest.setDescription(description);
		// A placeholder time, as the entry is added already finished and has no measured duration.
		tmptest.setExecutionTime("--:--:--:--");
		tmptest.setTestCaseId(testcaseid);
		tmptest.setName(name);
		tmptest.setTime(time);
		// The valuation is normalized through the enum, so "pass" is stored as "PASS".
		tmptest.setValuation(ValuationEnum.valueOfIgnoreCase(valuation).name());
		tmptest.setInitialValuation(ValuationEnum.valueOfIgnoreCase(valuation).name());

		// The new entry is attached only when the current test's parent is a group; otherwise it
		// is built but not added to the report.
		Object parent = test.getParent();
		if(parent instanceof GrpType) {
			GrpType parentGrp = (GrpType)parent;
			parentGrp.getGrpOrTestCaseOrTestCaseStub().add(tmptest);
		}
		

		// With no metadata the entry is recorded as is.
		if(metadata==null) {
			return;
		}
		
		// Each item is {label, value, category path}
		for(Object[] item : metadata) {
			// A malformed row is reported and skipped, and the remaining rows are still processed.
			try {
				String label = (String)item[0];
				String value = (String)item[1];
				// The third field is the category path, for example {"Tool", "x", new
				// Object[]{"Env"}} puts item Tool=x under Env.
				Object[] category = (Object[])item[2];

				MetaDataItemType itm = new MetaDataItemType();
				itm.setLabel(label);
				itm.setValue(value);
				
				Object par = tmptest;
				for(Object catg : category) {
					par = XMLReportTargetUtil.getOrCreateMetadata((String)catg, par);
				}
				((MetaDataCategory)par).getMetaDataItem().add(itm);
			} catch(ArrayIndexOutOfBoundsException e) {
				this.error("Error adding metadata item to concurrent testcase. Invalid number of data fields.", e);
			} catch(ClassCastException e) {
				this.error("Error adding metadata item to concurrent testcase. Unexpected data types found.", e);
			}
		}
		
	}
	@Override
	public void unregisterThread(String threadId) {
		// The subtest stays in the report; only later calls from this thread stop reaching it.
		subtestMap.remove(threadId);
		
	}
	
	@Override
	public void initAnalysis(String id, TestCaseType testCase, String runid, Date initTime) {
		// Analysis replay is not supported by this target, so both analysis calls fail at once.
		throw new UnsupportedOperationException("The XML Report Target does not support AnalysisReplay");
	}

	@Override
	public void closeAnalysis(String duration, Date endTime, String runid) {
		throw new UnsupportedOperationException("The XML Report Target does not support AnalysisReplay");
	}
	
}
