/*
 * Sets up the report for an analysis rerun by copying the analysed report into the current project
 * and using that copy. Depending on the rerun settings, either the whole report is copied or only
 * the selected tests. The copy is renamed, given the rerun time and given fresh system, model and
 * code-sync metadata. Non-admin groups then go to the analysis group target. Metadata, statistics
 * and attachments overwrite existing entries instead of adding to them.
 */
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.execution.executionfile.preferences.CodepathProvider;
import de.vw.exam.client.execution.testrunner.testrun.ReportListenerRegistry;
import de.vw.exam.client.execution.testrunner.testrun.data.AnalysisRunData;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.report.datamodel.Project;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.util.CopyUtil;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;
import de.vw.exam.shared.common.util.FutureBoolean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Test suite report target of a test suite which was executed for a rerun 
 * analyses.</br>
 * The analysed report (completely or only the selected tests) is copied into
 * the project and used as the report of the rerun. Non-admin groups are
 * reported to {@link AnalyseDbTestGroupReportTarget}.</br>
 * Metadata, statistic data and attachments are overwritten.
 */
public class AnalyseDbTestSuiteReportTarget extends DatabaseTestSuiteReportTarget {

	public AnalyseDbTestSuiteReportTarget(DatabaseReportTarget reportTarget) {
		super(reportTarget);
	}

	@Override
	public ITestGroupReportTarget addGroup(boolean adminGroup) {
		if(adminGroup) {
			return super.addGroup(adminGroup);
		}
		// The group is null because non-admin groups are not created; their tests look up stored
		// tests in report.
		return new AnalyseDbTestGroupReportTarget((DatabaseReportTarget)this.reportTarget, reportPath, null, report);
	}
	
	@Override
	public void initReport(TestSuiteType modelType, String name, String aPath, Date time) {
		// Without a project nothing is copied and no listener is notified.
		if(project == null) {
			return;
		}
		this.reportPath = aPath;
		
		DbSession session = project.getDbConnection().createSession();
		session.setAutoCloseAtCommit(false);
		try {
			session.beginTransaction();
			Project proj = project.reload(session);
			
			TestRunData testRunData = TestRunData.getInstance();
			AnalysisRunData analysisData = testRunData.getAnalysisRunData();
			Report destReport = null;
			// A complete rerun copies the whole report; otherwise only the tests selected for
			// analysis are copied.
			if(analysisData.isRerunCompleteReport()) {
				destReport = new CopyUtil().importReport(analysisData.getReport(), proj, 
							SubMonitor.convert(new NullProgressMonitor()));	
			}
			else {
				destReport = new CopyUtil().importReport(analysisData.getReport(), 
							new HashSet(analysisData.getTests()), proj, 
							SubMonitor.convert(new NullProgressMonitor()));				
			}
			
			// The copy is reloaded into this session so the name and time changes are committed
			// with the metadata below.
			this.report = destReport.reload(session);
			report.setName(name);
			report.setTime(time);
			
			String codePath = CodepathProvider.getCodepath();
			// The quoted literals give a fixed, file-name-friendly form: year, month and day
			// joined by dashes, two underscores, then hour, minute and second joined by dashes.
			String rerunDate = new SimpleDateFormat("yyyy'-'MM'-'dd'__'HH'-'mm'-'ss").format(time);
			
			addSysConfigMetadataitem(modelType, "SystemConfigurations", testRunData, codePath, rerunDate);
			addModelConfigMetadataitem(modelType, "ModelConfiguration");
			addCodeSyncMetadataitem(modelType, "CodeSync", codePath, rerunDate);
			
			session.commitTransaction();
		} catch (Throwable e) {
			error("Error saving report data", e);
		}
		finally {
			session.close();
		}
		// Called even after a failure above, with whatever report is set by then.
		ReportListenerRegistry.getInstance().reportOpened(report);
	}
	
	@Override
	public void addMetaDataItem(String key, String value, String... parents) {
		// just overwrite values
		overwriteMetaDataItem(key, value, parents);
	}
	
	@Override
	public FutureBoolean appendAttachment(String filename, String docName, boolean deleteFile, String id) {
		AttachmentDescriptor attach = new AttachmentDescriptor(docName, id, this.report);
		attach.setFile(filename, this.reportPath, deleteFile);
		attach.setOverwrite(true);
		return DatabaseReportTargetUtil.getInstance().appendAttachment(attach);
	}
	
	/**
	 * The true flag makes the parent replace an existing value of the same name.
	 */
	@Override
	public void addStatisticDataItem(String name, String value) {
		// just overwrite values
		addStatisticDataItem(name, value, true);
	}
}
