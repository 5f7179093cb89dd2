package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.Report;

import java.util.Date;

/**
 * Test group report target of a test group which was executed for a rerun 
 * analyses.</br>
 * Initialising and closing the group is ignored, no subgroup is added and
 * test cases are reported to {@link AnalyseDbTestCaseReportTarget}
 */
public class AnalyseDbTestGroupReportTarget extends DatabaseTestGroupReportTarget {
	/**
	 * The group report target of a rerun analysis. The group already exists, so init and close do
	 * nothing. Normal and admin tests both go to AnalyseDbTestCaseReportTarget.
	 */
	private Report report;

	public AnalyseDbTestGroupReportTarget(DatabaseReportTarget reportTarget, String reportPath, Grp grp, Report report) {
		super(reportTarget, reportPath, grp);
		this.report = report;		
	}

	@Override
	public void initGroup(String name, String id, String description, Date time) {
	}

	@Override
	public void closeGroup(String logFileFullName) {
	}

	@Override
	public ITestGroupReportTarget addGroup() {
		// Do no add another group
		return this;
	}

	@Override
	public ITestCaseReportTarget addTest() {
		return new AnalyseDbTestCaseReportTarget((DatabaseReportTarget)this.reportTarget, report, reportPath);
	}
	
	@Override
	public ITestCaseReportTarget addAdminTest() {
		return new AnalyseDbTestCaseReportTarget((DatabaseReportTarget)this.reportTarget, report, reportPath);
	}

	@Override
	public ITestGroupReportTarget repeatGroup() {
		throw new UnsupportedOperationException("The operation is not allowed for a repeat analyse run!");
	}
}
