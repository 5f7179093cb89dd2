/*
 * Settings for one report-based filter: the report to compare against, one flag for each result
 * category (info, pass, open, fail, error), and whether new items are activated.
 */
package de.vw.exam.client.execution.testrunner.filter;

import de.vw.exam.client.report.datamodel.Report;

/**
 * Interface for filter settings
 */
public interface IReportFilterSettings {

    Report getReport();
    void setReport(Report report);

    boolean isInfo();
    void setInfo(boolean enableInfo);

    boolean isPass();
    void setPass(boolean enablePass);

    boolean isOpen();
    void setOpen(boolean enableWarn);

    boolean isFail();
    void setFail(boolean enableFail);

    boolean isError();
    void setError(boolean enableError);

    boolean isActivateNew();
    void setActivateNew(boolean activateNew);
}
