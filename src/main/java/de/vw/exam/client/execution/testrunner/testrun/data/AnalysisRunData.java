package de.vw.exam.client.execution.testrunner.testrun.data;

import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Test;

import java.util.HashSet;
import java.util.Set;

/**
 * <b>Description:</b><br>
 * This class holds all information about an analysis.
 * 
 */
public class AnalysisRunData {
    /**
     * The report is fixed at construction; tests and uuids start empty and are filled by callers
     * through the sets the getters return.
     */
    private final Report report;
    private final boolean rerunCompleteReport;
    private final Set<Test> tests = new HashSet<Test>();
    private final Set<String> uuids = new HashSet<String>();

    /**
     * Creates an analysis run data object. Use this as the holder for all
     * informations during an analysis.
     * 
     * @param report
     *            database report with the tests which should be processed during
     *            the analysis
     * @param rerunCompleteReport
     *            indicates if the complete report should be re-executed
     */
    public AnalysisRunData(final Report report, boolean rerunCompleteReport) {
        super();
        this.report = report;
        this.rerunCompleteReport = rerunCompleteReport;
    }

    /** @return all tests which should be processed. */
    public Set<Test> getTests() {
        // This returns the live set rather than a copy, so changes made by the caller are kept
        // here and equal tests collapse into one entry.
        return tests;
    }

    /** @return the report from which the single analyzing tests were loaded. */
    public Report getReport() {
        return report;
    }

    /** @return true if the complete report should be re-executed */
    public boolean isRerunCompleteReport() {
        return rerunCompleteReport;
    }

    /** @return the collected test uuids. */
    public Set<String> getUuids() {
        // This is the live set, so an added uuid that is already present is not stored twice.
        return uuids;
    }

}
