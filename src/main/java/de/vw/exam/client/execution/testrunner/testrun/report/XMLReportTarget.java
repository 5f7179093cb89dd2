package de.vw.exam.client.execution.testrunner.testrun.report;

/**
 * This is a report target to fill the XML report structure with data.
 */
public class XMLReportTarget extends AbstractDeletingReportTarget
{

	@Override
	public ITestSuiteReportTarget getNewReport()
	{
		// Each call returns a new suite target that reports back to this target.
		return new XMLTestSuiteReportTarget(this);
	}

	@Override
	public String getTargetDescription()
	{
		return "XML file structure";
	}
}
