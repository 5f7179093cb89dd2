package de.vw.exam.client.report.reportfile;

/**
 * Keys shared by the writers of report files.
 */
public interface IReportFileGlobalKeys {

    /** Systems mode of a measure view: all signal systems share one horizontal y axis. */
    Integer HORIZONTAL_Y_AXIS_MODE = Integer.valueOf(0);

    /** Systems mode of a measure view: each signal system gets its own y axis. */
    Integer VERTICAL_Y_AXIS_MODE = Integer.valueOf(1);

    /** Systems mode of a measure view: each signal is drawn separately. */
    Integer SEPARATE_SIGNALS_MODE = Integer.valueOf(2);
}
