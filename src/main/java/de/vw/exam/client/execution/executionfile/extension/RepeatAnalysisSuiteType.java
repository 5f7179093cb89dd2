/*
 * Adds a mutable report reference to the generated suite type, so the in-memory suite can reach
 * the report whose analyses it re-runs. The setter stores the reference as given and accepts null.
 */
package de.vw.exam.client.execution.executionfile.extension;

import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

/**
 * A test suite that re-runs the analyses of a stored report. Written to a file it is a plain
 * suite (its replayData links the report); the report itself lives only in memory.
 */
public class RepeatAnalysisSuiteType extends TestSuiteType {

    private Report report;

    /**
     * @return the report whose analyses are re-run
     */
    public Report getReport() {
        return this.report;
    }

    /**
     * @param report the report whose analyses are re-run
     */
    public void setReport(final Report report) {
        this.report = report;
    }
}
