/*
 * Builds an EXAM test report as an in-memory XML model and writes it into the report directory.
 * initReport must run first: it creates the model, which every other method reads or extends.
 * Groups, metadata, statistics, model messages and attachments are added to the model, and
 * saveData writes it to "<reportPath>/<reportName>.xml". Teach data is kept in a second model that
 * is created on the first teach call and saved as teachData.xml next to the report. dispose saves
 * both models and can also write a summary entry to the test run overview.
 */
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.execution.executionfile.preferences.CodepathProvider;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.testrun.overview.Errordata;
import de.vw.exam.client.execution.testrunner.testrun.overview.Reportdata;
import de.vw.exam.client.execution.testrunner.testrun.overview.TestrunOverviewWriter;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.reportfile.control.EXAMReportFileParser;
import de.vw.exam.client.report.reportfile.control.TeachDataFileParser;
import de.vw.exam.client.report.reportfile.model.ExamResultDataTypeEx;
import de.vw.exam.client.report.reportfile.model.GrpTypeEx;
import de.vw.exam.client.report.reportfile.model.ModelMessageTypeEx;
import de.vw.exam.client.report.reportfile.model.reportfile.AttachmentType;
import de.vw.exam.client.report.reportfile.model.reportfile.ErrorType;
import de.vw.exam.client.report.reportfile.model.reportfile.FileTypeType;
import de.vw.exam.client.report.reportfile.model.reportfile.MetaDataCategory;
import de.vw.exam.client.report.reportfile.model.reportfile.MetaDataItemType;
import de.vw.exam.client.report.reportfile.model.reportfile.ModelMessagesType;
import de.vw.exam.client.report.reportfile.model.reportfile.ResultType;
import de.vw.exam.client.report.reportfile.model.reportfile.StatisticDataItemType;
import de.vw.exam.client.report.reportfile.model.teachData.FileType;
import de.vw.exam.client.report.reportfile.model.teachData.ObjectFactory;
import de.vw.exam.client.report.reportfile.model.teachData.TeachData;
import de.vw.exam.client.report.reportfile.model.teachData.TeachDataItemType;
import de.vw.exam.client.report.reportfile.model.teachData.TeachDataType;
import de.vw.exam.client.report.reportfile.util.ErrorTestPair;
import de.vw.exam.client.report.reportfile.util.XMLReportUtil;
import de.vw.exam.client.utilities.util.file.FileTools;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.util.HtmlUtil;
import de.vw.exam.client.utilities.util.util.MathUtil;
import de.vw.exam.client.utilities.util.util.TimeCalculator;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;
import de.vw.exam.shared.common.util.FutureBoolean;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.runtime.CoreException;
import org.hibernate.id.UUIDHexGenerator;

/**
 * Implementation of {@link ITestSuiteReportTarget} which creates an EXAM-report
 * in the XML-Format.</br> The reportXML is created from the provided
 * testsuite and the start time. Every method works on the xml model
 * immediately; the model is written to disk by the <code>save-method</code>.
 * 
 */
public class XMLTestSuiteReportTarget extends AbstractTestSuiteReportTarget {

	/**
	 * The TestResult as XML model
	 */
	protected ExamResultDataTypeEx reportXML;
	/**
	 * Base name of the report file and the name shown in the overview entry; set by initReport.
	 */
	private String reportName;
	/**
	 * Stays null until the first teachData or teachFile call, and saveTeachData writes nothing
	 * while it is null, so a run with no teach calls leaves no teachData.xml.
	 */
	protected TeachDataType teachdata;

	/**
	 * Creates a new XMLTestSuiteReportTarget which is bound to the specified
	 * report target.
	 *
	 * @param reportTarget
	 *            The report target which is bound to this target.
	 */
	public XMLTestSuiteReportTarget(XMLReportTarget reportTarget) {
		super(reportTarget);
		this.teachdata = null;
	}

	@Override
	public void findOrCreateProject(String projectName, String description) {
		// nothing to do for XML reports
	}

	@Override
	public void initReport(TestSuiteType suiteType, String reportName, String reportPath, Date starttime) {
		// Everything after the parent call replaces any earlier model, so calling initReport again
		// starts an empty report.
		super.initReport(suiteType, reportName, reportPath, starttime);
		this.reportName = reportName;
		this.reportXML = new ExamResultDataTypeEx();
		FileTypeType ft = new FileTypeType();
		ft.setId("examResultDataFile");
		ft.setProtected("no");
		ft.setVersion("2.0");
		this.reportXML.setDescription("");
		this.reportXML.setUuidSourceVersion("");
		this.reportXML.setVersion(0);
		// Gives each report a fresh hex UUID string; both generator arguments are passed as null.
		this.reportXML.setUuid((String) new UUIDHexGenerator().generate(null, null));
		this.reportXML.setFileType(ft);
		// Empty result root; addGroup appends top-level groups to it.
		this.reportXML.setResultData(new ResultType());
		this.reportXML.setTime(starttime);
		this.reportXML.setIsCollection(Boolean.FALSE);
		this.reportXML.setTestsuite(suiteType.getId());

		TestRunData runData = TestRunData.getInstance();
		String codepath = CodepathProvider.getCodepath();
		// The three metadata blocks are filled from the suite, the shared run data and the current
		// code path before the first save, so they appear in the very first file written.
		addSysConfigMetadataitem(suiteType, "SystemConfigurations", runData, codepath, null);
		addModelConfigMetadataitem(suiteType, "ModelConfiguration");
		addCodeSyncMetadataitem(suiteType, "CodeSync", codepath, null);

		// Writes the report at once, so a report file exists on disk from the start of the run,
		// before dispose is reached.
		saveData();
	}

	@Override
	public void dispose(String pathToLogfile, boolean overwriteOverviewEntry) {
		// Saves the report first, then the teach data, which is written only if a teach call
		// created it. The overview entry is written only when the caller asks for it.
		saveData();
		saveTeachData();
		if (overwriteOverviewEntry) {
			writeOverview();
		}
	}

	private void writeOverview() {
		Reportdata reportOverview = new Reportdata();
		reportOverview.name = this.reportName;
		reportOverview.starttime = TimeCalculator.getTimeString(this.reportXML.getStarttime().toGregorianCalendar()
				.getTime());
		reportOverview.duration = XMLReportUtil.getReportDuration(reportXML);

		int[] valuationCount = XMLReportUtil.getValuationCounts(reportXML);
		// Index 0 counts toward the total but not toward the percentage base. For counts
		// {2,5,1,2}, testCount is 10 and the fail, open and pass percentages are taken against 8.
		int nonInfoTestCount = valuationCount[1] + valuationCount[2] + valuationCount[3];
		reportOverview.testCount = valuationCount[0] + valuationCount[1] + valuationCount[2] + valuationCount[3];

		// Going by these assignments, index 3 holds the fail count, 2 the open count and 1 the
		// pass count.
		reportOverview.failCount = valuationCount[3];
		reportOverview.failPercentage = MathUtil.getPercentage(nonInfoTestCount, valuationCount[3]);
		reportOverview.openCount = valuationCount[2];
		reportOverview.openPercentage = MathUtil.getPercentage(nonInfoTestCount, valuationCount[2]);
		reportOverview.passCount = valuationCount[1];
		reportOverview.passPercentage = MathUtil.getPercentage(nonInfoTestCount, valuationCount[1]);

		List<ErrorTestPair> errors = XMLReportUtil.getErrors(reportXML);
		reportOverview.errorCount = errors.size();
		for (ErrorTestPair errorPair : errors) {
			Errordata errorOverview = new Errordata();
			errorOverview.testName = errorPair.getTest().getName();
			ErrorType error = errorPair.getError();
			errorOverview.time = TimeCalculator.getTimeString(error.getTimestamp().toGregorianCalendar().getTime());
			// Escapes the description for HTML and then turns each line feed into a break tag, so
			// multi-line errors keep their layout in the overview.
			errorOverview.description = HtmlUtil.stringToHTMLString(error.getDescription()).replaceAll("\n", "<br />");
			reportOverview.errors.add(errorOverview);
		}

		TestrunOverviewWriter.writeReportEntry(reportOverview);
	}

	@Override
	public ITestGroupReportTarget addGroup(boolean isAdminGroup) {
		// The group gets a back-link to the result root and is appended to it. The returned target
		// works on this same group object, so anything written through it lands in this report's
		// model.
		GrpTypeEx groupXML = new GrpTypeEx();
		groupXML.setParent(reportXML.getResultData());
		reportXML.getResultData().getGrp().add(groupXML);
		return new XMLTestGroupReportTarget((XMLReportTarget) this.reportTarget, this.reportPath, groupXML);
	}

	@Override
	public void addMetaDataItem(String label, String value, String... category) {
		MetaDataItemType itemXML = new MetaDataItemType();
		itemXML.setLabel(label);
		itemXML.setValue(value);

		// Walks the category path from the report root, finding or creating each nested category
		// under the one before it. With no categories the item goes on the report model itself.
		// Items are always appended, so the same label added twice gives two items.
		Object parent = reportXML;
		for (String cat : category) {
			parent = XMLReportTargetUtil.getOrCreateMetadata(cat, parent);
		}
		((MetaDataCategory) parent).getMetaDataItem().add(itemXML);
	}

	@Override
	public void overwriteMetaDataItem(String label, String value, String... category) {
		// Resolves the category path the same way as addMetaDataItem. Only the first item with an
		// equal label is updated; if none matches, a new item is appended. For example,
		// overwriting "Tester" twice leaves one item holding the last value.
		Object parent = reportXML;
		for (String cat : category) {
			parent = XMLReportTargetUtil.getOrCreateMetadata(cat, parent);
		}
		MetaDataCategory parentCat = (MetaDataCategory) parent;
		MetaDataItemType item = null;
		for (MetaDataItemType itemXML : parentCat.getMetaDataItem()) {
			if (itemXML.getLabel().equals(label)) {
				item = itemXML;
				break;
			}
		}
		if (item == null) {
			item = new MetaDataItemType();
			item.setLabel(label);
			parentCat.getMetaDataItem().add(item);
		}
		item.setValue(value);
	}

	@Override
	public void addStatisticDataItem(String label, String value) {
		StatisticDataItemType itemXML = new StatisticDataItemType();
		itemXML.setLabel(label);
		itemXML.setValue(value);
		// Statistic items are appended with no label check, so duplicates are kept.
		reportXML.getStatisticData().add(itemXML);
	}

	@Override
	public void saveData() {
		try {
			// The same path is used on every call, so each save overwrites the previous file with
			// the current model.
			File reportFile = new File(this.reportPath + File.separator + this.reportName + ".xml");
			// The stylesheet location comes from the plugin preferences; only its file name,
			// without the directory, is passed to the file writer.
			File stylesheet = new File(Activator.getDefault().getPreferenceStore()
					.getString("ReportStylesheetPreference"));
			EXAMReportFileParser.getInstance().saveResultFile(EFS.getStore(reportFile.toURI()), reportXML,
					stylesheet.getName());
		} catch (CoreException e) {
			// A failure here is logged and this save is skipped; the model stays in memory and a
			// later save can still write it.
			error("Unable to find the stylesheet for the XML-report", e);
		}
	}

	@Override
	public void addModelMessage(String name, String description, String valuation, Date timestamp) {
		ModelMessageTypeEx modelmessage = new ModelMessageTypeEx();
		modelmessage.setName(name);
		modelmessage.setDescription(description);
		// The valuation string is matched without regard to case and stored as the enum's string
		// form.
		modelmessage.setValuation(ValuationEnum.valueOfIgnoreCase(valuation).toString());
		modelmessage.setTime(timestamp);
		// The message container is created on the first model message only.
		if (this.reportXML.getModelMessages() == null) {
			this.reportXML.setModelMessages(new ModelMessagesType());
		}
		this.reportXML.getModelMessages().getModelmessage().add(modelmessage);
	}

	@Override
	public FutureBoolean appendAttachment(String filename, String description, boolean deleteFile, String uuid) {
		// A blank or whitespace-only name is rejected before any file access.
		if (filename.trim().isEmpty()) {
			String message = "Unable to attach file. Given filename is empty.";
			Exception e = new Exception(message);
			error(message, e.fillInStackTrace());
			return DO_NOT_DELETE;
		} else {
			File attachment = null;
			File targetfile = null;
			boolean copied = false;
			try {
				// fall back to a file of the same name inside the report directory
				attachment = new File(filename);
				// For example, a missing "/tmp/run/a.log" is looked up as "<reportPath>/a.log".
				if (!attachment.exists()) {
					attachment = new File(this.reportPath + File.separator + attachment.getName());
					if (!attachment.exists()) {
						error("Unable to attach file " + filename + ". File does not exist.", null);
						return DO_NOT_DELETE;
					}
				}
				if (attachment.isDirectory()) {
					String message = "Unable to attach file " + attachment.getAbsolutePath()
							+ ". Given filename is a directory.";
					error(message, new Exception(message).fillInStackTrace());
					return DO_NOT_DELETE;
				}

				// The target always sits in the report directory under the source's own name. If a
				// file of that name already exists there, nothing is copied and that existing file
				// is the one attached.
				targetfile = new File(this.reportPath + File.separator + attachment.getName());

				// copy the file if necessary
				if (!targetfile.exists()) {
					try {
						FileTools.copy(attachment, targetfile);
						copied = true;
					} catch (IOException e) {
						error("Failed to copy the attachment file " + filename, e);
						return DO_NOT_DELETE;
					}
				}

				// The entry records only the file name, relative to the report directory.
				AttachmentType attach = new AttachmentType();
				attach.setName(targetfile.getName());
				attach.setDescription(description);
				attach.setUuid(uuid);
				this.reportXML.getAttachments().add(attach);

			} finally {
				// A return inside finally replaces any return from the try block. So the result is
				// DELETE_IMMEDIATELY only when deleteFile is true and the source was copied into the
				// report directory by this call. A source already inside the report directory is
				// never deleted, because it is the attached file itself.
				if (attachment != null && targetfile != null && deleteFile && copied && !attachment.equals(targetfile)) {
					return DELETE_IMMEDIATELY;
				}
			}
		}
		// Reached when the entry was added but nothing was copied or deletion was not requested.
		return DO_NOT_DELETE;
	}

	/**
	 * On first use this creates the teach model for the report's test suite and records
	 * teachData.xml as its file in the report model. It then writes the still empty teach file;
	 * the report model only records the link at its next saveData.
	 */
	private de.vw.exam.client.report.reportfile.model.teachData.TeachDataType getOrCreateTeachdata() {
		if( this.teachdata == null ){
			this.teachdata = new TeachDataType();
			this.teachdata.setTestsuite(this.reportXML.getTestsuite());
			de.vw.exam.client.report.reportfile.model.reportfile.TeachDataType td = new de.vw.exam.client.report.reportfile.model.reportfile.TeachDataType();
			td.setFilename("teachData.xml"); //$NON-NLS-1$
			this.reportXML.setTeachData( td );
			saveTeachData();
		}
		return this.teachdata;
	}

	private void saveTeachData() {
		try {
			if( this.teachdata != null ){
				// The fixed name matches the file name recorded in the report model by
				// getOrCreateTeachdata. Each save rewrites the whole file.
				File teachFile = new File(this.reportPath + File.separator + "teachData.xml"); //$NON-NLS-1$
				TeachDataFileParser.getInstance().saveFile(EFS.getStore(teachFile.toURI()), this.teachdata);
			}
		} catch (CoreException e) {
			Log.logger( this ).error( "Could not save teach data: " + e.getMessage(), e); //$NON-NLS-1$
		}
	}

	@Override
	public FutureBoolean teachData(String uuid, String identifier, int callStack, String data, boolean isFile, boolean deleteFile) {
		if( isFile ){
			File f = new File( data );
			if( ! f.exists() ){ // missing file: nothing is taught
				return DELETE_IMMEDIATELY;
			}
		}
		ObjectFactory factory = new ObjectFactory();
		TeachDataItemType item = factory.createTeachDataItemType();
		item.setCallstack(callStack);
		item.setIdentifier(identifier);
		item.setTest(uuid);
		TeachData d = factory.createTeachData();
		if( isFile ){
			try {
				d.setData(FileTools.readTextFile(data));
			} catch (IOException e) {
				Log.logger( this ).error( "Could not save teach data: " + e.getMessage(), e); //$NON-NLS-1$
				return DO_NOT_DELETE;
			}
		} else {
			d.setData( data );
		}
		item.setData( d );
		// The item exists only in memory until saveTeachData runs, normally from dispose.
		getOrCreateTeachdata().getItems().add(item);
		return DELETE_IMMEDIATELY;
	}

	@Override
	public FutureBoolean teachFile(String uuid, String identifier, int callStack, String absoluteFilename, String fileType, boolean deleteFile) {
		// The file type string is the base name and is passed to getUniqueFilename to get a name
		// for the report directory. The source file is copied under that name, and the teach item
		// refers to the copy by name only. A copy failure adds no item and returns DO_NOT_DELETE;
		// otherwise the result is DELETE_IMMEDIATELY.
		String name = fileType;
		name = FileTools.getUniqueFilename(this.reportPath, name);
		File from = new File( absoluteFilename );
		File to = new File( this.reportPath + File.separator + name );
		try {
			FileTools.copy(from, to);
		} catch (IOException e) {
			Log.logger( this ).error( "Could not teach file: " + e.getMessage(), e); //$NON-NLS-1$
			return DO_NOT_DELETE;
		}

		ObjectFactory factory = new ObjectFactory();
		TeachDataItemType item = factory.createTeachDataItemType();
		item.setCallstack(callStack);
		item.setIdentifier(identifier);
		item.setTest(uuid);
		FileType f = factory.createFileType();
		f.setFilename(name);
		item.setFile(f);

		getOrCreateTeachdata().getItems().add(item);
		return DELETE_IMMEDIATELY;
	}

}
