/*
 * The fixed set of PDF export designs. Each constant carries the display name shown in the design
 * list and matched by named(), and PDFExportController compares constants to decide whether errors
 * appear inline or at the end.
 */
package de.vw.exam.client.report.manager.export.pdf;

import de.vw.exam.client.report.manager.api.export.pdf.IReportDesignFile;

/**
 * The designs of the PDF export.
 */
public enum PdfReportDesign implements IReportDesignFile {

    /** Groups and tests with their subtests and errors. */
    STANDARD("Standard"), //$NON-NLS-1$

    /** Groups and tests, and all errors at the end. */
    SUMMARY("Summary"); //$NON-NLS-1$

    private final String name;

    PdfReportDesign(final String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * @param name a design name
     * @return the design of this name, STANDARD if there is none
     */
    public static PdfReportDesign named(final String name) {
        for (final PdfReportDesign design : values()) {
            // Exact, case-sensitive match on the display name, so "summary" falls back to
            // STANDARD.
            if (design.name.equals(name)) {
                return design;
            }
        }
        return STANDARD;
    }
}
