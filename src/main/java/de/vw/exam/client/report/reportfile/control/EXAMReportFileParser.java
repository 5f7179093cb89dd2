/*
 * Remembers the target, report model and stylesheet name of the last saveResultFile call, so later
 * saveReportFile calls can rewrite the same file without arguments. saveResultFile must come
 * first; until then saveReportFile does nothing. Both paths end in write, which builds the JAXB
 * context for ExamResultDataType lazily and adds a stylesheet processing instruction when a name
 * is set. The methods synchronize on the singleton, so the three remembered fields always change
 * together.
 */
package de.vw.exam.client.report.reportfile.control;

import de.vw.exam.client.report.reportfile.model.ExamResultDataTypeEx;
import de.vw.exam.client.report.reportfile.model.reportfile.ExamResultDataType;
import de.vw.exam.client.utilities.util.log.Log;

import javax.xml.bind.JAXBContext;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;

/**
 * Writes the result file of the XML report. It remembers the file last written, so that the test
 * case targets can save the growing report with {@link #saveReportFile()}.
 */
public final class EXAMReportFileParser {

    private static final EXAMReportFileParser INSTANCE = new EXAMReportFileParser();

    private JAXBContext context;
    private IFileStore store;
    private ExamResultDataType model;
    private String stylesheet;

    private EXAMReportFileParser() {
    }

    /**
     * @return the parser
     */
    public static EXAMReportFileParser getInstance() {
        return INSTANCE;
    }

    /**
     * Writes the report to the store and remembers both for {@link #saveReportFile()}.
     *
     * @param target the result file
     * @param report the report
     * @param stylesheetName file name of the XSL stylesheet beside the result file, referenced from
     *            it; empty for none
     * @throws CoreException if the file cannot be written
     */
    public synchronized void saveResultFile(final IFileStore target, final ExamResultDataTypeEx report,
            final String stylesheetName) throws CoreException {
        // The fields are stored before writing. If this write throws, a later saveReportFile still
        // retries with the new target and model.
        this.store = target;
        this.model = report;
        this.stylesheet = stylesheetName;
        write();
    }

    /**
     * Writes the report last written to its file again; errors are logged.
     */
    public synchronized void saveReportFile() {
        // No result file has been written yet, so there is nothing to save.
        if (this.store == null) {
            return;
        }
        try {
            write();
        } catch (final CoreException e) {
            // The error is logged, not thrown, so callers that save repeatedly are not interrupted
            // by one failed write.
            Log.logger(this).error("Cannot save the XML report " + this.store, e); //$NON-NLS-1$
        }
    }

    private void write() throws CoreException {
        if (this.context == null) {
            this.context = JaxbFiles.context(ExamResultDataType.class);
        }
        String header = null;
        // A null name and an empty name both mean no header. The name "report.xsl" gives a newline
        // followed by <?xml-stylesheet type="text/xsl" href="report.xsl"?>.
        if (this.stylesheet != null && !this.stylesheet.isEmpty()) {
            header = "\n<?xml-stylesheet type=\"text/xsl\" href=\"" + this.stylesheet + "\"?>"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        JaxbFiles.write(this.context, this.model, this.store, header);
    }
}
