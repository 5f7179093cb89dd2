package de.vw.exam.client.execution.testrunner.testrun.report;

/**
 * Abstract report target for one test group.
 *
 */
public abstract class AbstractTestGroupReportTarget extends AbstractContainedReportTarget implements ITestGroupReportTarget {

    /** the node path for navigation in the test groups */
    protected final String reportPath;


    /**
     * Constructor
     *
     * @param target
     * @param reportPath
     */
    protected AbstractTestGroupReportTarget(IReportTarget target, String reportPath) {
        super(target);
        this.reportPath = reportPath;
    }


    /**
     * Fixed at construction, unlike suite targets, which receive their path in initReport.
     */
    @Override
    public String getReportPath() {
        return reportPath;
    }

}
