/*
 * Holds one process-wide switch, read by Report.isWritable, that decides whether reports stored as
 * protected refuse changes; it starts on and can only be turned off.
 */
package de.vw.exam.client.report.datamodel;

/**
 * Settings of the report data model. While the model's write right checks are on, a report
 * stored as protected cannot be changed or deleted.
 */
public final class EnhancedReportDataModelPlugin {

    private static final EnhancedReportDataModelPlugin DEFAULT = new EnhancedReportDataModelPlugin();

    /**
     * Volatile so that a switch made on one thread is seen by writability checks on other threads;
     * no method here sets it back to true.
     */
    private volatile boolean modelWriteRightChecks = true;

    private EnhancedReportDataModelPlugin() {
    }

    /**
     * @return the single instance
     */
    public static EnhancedReportDataModelPlugin getDefault() {
        return DEFAULT;
    }

    /**
     * Switches the write right checks off, for a writer that owns the reports it changes.
     */
    public void disableModelWriteRightChecks() {
        this.modelWriteRightChecks = false;
    }

    /**
     * @return whether protected reports are guarded
     */
    public boolean isModelWriteRightChecks() {
        return this.modelWriteRightChecks;
    }
}
