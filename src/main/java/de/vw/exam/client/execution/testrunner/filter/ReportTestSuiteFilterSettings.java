/*
 * Holds one suite's filter choices as plain mutable fields behind the IReportFilterSettings
 * accessors: the report to compare against, one flag for each of info, pass, open, fail and error,
 * and a separate activateNew flag. No logic ties the flags together. Every flag starts false and
 * the report starts null, so a fresh object enables nothing until its setters are called.
 */
package de.vw.exam.client.execution.testrunner.filter;

import de.vw.exam.client.report.datamodel.Report;

/**
 * Filter settings of one test suite: the report to filter by and the valuations that activate a
 * test case.
 */
public class ReportTestSuiteFilterSettings implements IReportFilterSettings {

    /**
     * Stored as given; getReport returns that same instance, or null if none was set.
     */
    private Report report;

    private boolean info;

    private boolean pass;

    private boolean open;

    private boolean fail;

    private boolean error;

    /**
     * Independent of the five valuation flags; setting it changes none of them.
     */
    private boolean activateNew;

    @Override
    public Report getReport() {
        return this.report;
    }

    @Override
    public void setReport(final Report report) {
        this.report = report;
    }

    @Override
    public boolean isInfo() {
        return this.info;
    }

    @Override
    public void setInfo(final boolean enableInfo) {
        this.info = enableInfo;
    }

    @Override
    public boolean isPass() {
        return this.pass;
    }

    @Override
    public void setPass(final boolean enablePass) {
        this.pass = enablePass;
    }

    @Override
    public boolean isOpen() {
        return this.open;
    }

    @Override
    public void setOpen(final boolean enableOpen) {
        this.open = enableOpen;
    }

    @Override
    public boolean isFail() {
        return this.fail;
    }

    @Override
    public void setFail(final boolean enableFail) {
        this.fail = enableFail;
    }

    @Override
    public boolean isError() {
        return this.error;
    }

    @Override
    public void setError(final boolean enableError) {
        this.error = enableError;
    }

    @Override
    public boolean isActivateNew() {
        return this.activateNew;
    }

    @Override
    public void setActivateNew(final boolean activateNew) {
        this.activateNew = activateNew;
    }
}
