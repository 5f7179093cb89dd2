package de.vw.exam.client.report.manager.api.export.pdf;

/**
 * A design (layout) of the PDF export of a report.
 */
public interface IReportDesignFile {

    /**
     * @return the name the design is chosen by
     */
    String getName();
}
