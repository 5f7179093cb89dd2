/*
 * Renders a report into an A4 PDF with PDFBox. It keeps one open page content stream and a
 * vertical cursor y that moves down as lines are drawn. exportPdf reloads the report in its own
 * read-only session and writes the header. It then walks the top-level groups depth-first through
 * writeChildren and writeTest. Every line of text goes through write, which wraps it and calls
 * newPage when y passes the bottom margin. document, content and y are shared across these calls,
 * so one export must finish before another starts on the same instance. In the SUMMARY design,
 * errors gathered during the walk are printed after all tests.
 */
package de.vw.exam.client.report.manager.export.pdf;

import de.vw.exam.client.report.datamodel.Error;
import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.Measuredata;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Signal;
import de.vw.exam.client.report.datamodel.Subtest;
import de.vw.exam.client.report.datamodel.SubtestItem;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.util.log.Log;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Exports a database report as PDF into the report folder ({@code <report name>.pdf}): the report
 * header with its valuation and counts, then the groups and tests with their valuations, subtests
 * and errors as the design asks. The view and filter are those chosen in the preferences (see
 * {@link ExportPDFReportFileProvider}); measure images draw the signals of the tests' measure data.
 */
public class PDFExportController {

    /**
     * Margin in PDF points on every side: text starts MARGIN right of the page edge, and a new
     * page begins once y drops below MARGIN.
     */
    private static final float MARGIN = 50;

    /**
     * Base font size; write's line step is measured against it.
     */
    private static final float SIZE = 10;

    /**
     * Line advance at the base size. write adds the difference between the font size and SIZE, so
     * a 16-point title advances 16 + 13 - 10 = 19 points.
     */
    private static final float LEADING = 13;

    /**
     * Height in points of a chart's plot box.
     */
    private static final float CHART_HEIGHT = 120;

    /**
     * Signal colours, used cyclically by signal index, so the seventh signal is blue again.
     */
    private static final Color[] CHART_COLORS = {Color.BLUE, Color.RED, new Color(0, 128, 0), Color.MAGENTA,
        Color.ORANGE, Color.DARK_GRAY};

    private final PdfReportDesign design;

    private final String projectName;

    /**
     * Set by exportPdf before the first newPage call, which needs it to add pages.
     */
    private PDDocument document;

    /**
     * Stream of the current page. newPage closes it before opening the next one, and exportPdf
     * closes the last one before saving.
     */
    private PDPageContentStream content;

    /**
     * Baseline of the next line, counting down from the page height minus MARGIN.
     */
    private float y;

    /**
     * @param template the name of the design
     * @param projectName the report project, shown in the header
     */
    public PDFExportController(final String template, final String projectName) {
        // An unknown or null design name falls back to STANDARD instead of failing.
        this.design = PdfReportDesign.named(template);
        this.projectName = projectName;
    }

    /**
     * Writes the PDF; failures are logged.
     *
     * @param reportPath the report folder
     * @param report the report
     * @param measureImages whether the measure data of the tests is drawn
     */
    public void exportPdf(final String reportPath, final Report report, final boolean measureImages) {
        // View and filter come from the plug-in preferences, not from parameters. Any view other
        // than VIEW_TESTS, including "" when unset, gives the grouped layout.
        final String view = ExportPDFReportFileProvider.readPreference("PDFView"); //$NON-NLS-1$
        // The chosen filter name is looked up in the parsed definitions. An unset name, or one no
        // longer defined, yields null, and then every test is exported.
        final Set<ValuationEnum> filter = ExportPDFReportFileProvider
            .parseFilters(ExportPDFReportFileProvider.readPreference(ExportPDFReportFileProvider.FILTER_DEFINITIONS))
            .get(ExportPDFReportFileProvider.readPreference("PDFFilter")); //$NON-NLS-1$
        // All navigation below goes through the report reloaded into this session. The session is
        // closed in finally whether or not the export succeeds.
        final DbSession session = report.getDbConnection().createSession();
        session.setReadOnly();
        try (PDDocument doc = new PDDocument()) {
            session.beginTransaction();
            final Report r = report.reload(session);
            this.document = doc;
            // Must run before the first write, because write draws into content.
            newPage();
            writeHeader(r);
            final List<Error> errors = new ArrayList<>();
            for (final Grp grp : r.getGrps()) {
                // Only root groups start the walk. Nested groups are reached through
                // writeChildren, so none is printed twice.
                if (grp.getParent() == null) {
                    writeChildren(grp, 0, ExportPDFReportFileProvider.VIEW_TESTS.equals(view), filter, measureImages,
                        errors);
                }
            }
            // Under SUMMARY, writeTest collects the errors instead of printing them, and they are
            // listed here with their test names after the whole tree.
            if (this.design == PdfReportDesign.SUMMARY && !errors.isEmpty()) {
                write(PDType1Font.HELVETICA_BOLD, 12, 0, "Errors"); //$NON-NLS-1$
                for (final Error error : errors) {
                    write(PDType1Font.HELVETICA, SIZE, 10, error.getTest().getName() + ": " + error.getDescription()); //$NON-NLS-1$
                }
            }
            // PDFBox needs the page content stream closed before the document is saved.
            this.content.close();
            // Characters that file names on Windows do not allow are replaced by '_', so a report
            // named "A/B: run" is saved as "A_B_ run.pdf".
            doc.save(new File(reportPath, r.getName().replaceAll("[\\\\/:*?\"<>|]", "_") + ".pdf")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            session.commitTransaction();
        } catch (final IOException | RuntimeException e) {
            // Any I/O or runtime failure is only logged. The try-with-resources still closes the
            // document, and the finally block closes the session.
            Log.logger(this).error("Cannot export report " + report.getName() + " as PDF", e); //$NON-NLS-1$ //$NON-NLS-2$
        } finally {
            session.close();
        }
    }

    private void writeHeader(final Report report) throws IOException {
        write(PDType1Font.HELVETICA_BOLD, 16, 0, report.getName());
        write(PDType1Font.HELVETICA, SIZE, 0, "Report project: " + this.projectName); //$NON-NLS-1$
        if (report.getTime() != null) {
            write(PDType1Font.HELVETICA, SIZE, 0,
                "Start: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(report.getTime())); //$NON-NLS-1$ //$NON-NLS-2$
        }
        write(PDType1Font.HELVETICA_BOLD, SIZE, 0, "Valuation: " + report.getValuation()); //$NON-NLS-1$
        // Indexed by ordinal, so the array must have an entry for each ValuationEnum constant.
        final int[] counts = report.getValuationCounts(true);
        final StringBuilder line = new StringBuilder("Tests:"); //$NON-NLS-1$
        for (final ValuationEnum valuation : ValuationEnum.values()) {
            line.append(' ').append(valuation).append(' ').append(counts[valuation.ordinal()]);
        }
        write(PDType1Font.HELVETICA, SIZE, 0, line.toString());
        // Leaves one empty line's space between the header and the tree.
        this.y -= LEADING;
    }

    private void writeChildren(final Grp grp, final int depth, final boolean flat, final Set<ValuationEnum> filter,
        final boolean measureImages, final List<Error> errors) throws IOException {
        // Children arrive with groups and tests mixed, and everything that is not a Grp is cast to
        // Test, so these are the only two kinds allowed.
        for (final Object child : grp.getChildrenInOrder()) {
            if (child instanceof Grp) {
                final Grp group = (Grp) child;
                if (!flat) {
                    // In the grouped view each level indents 12 points, so a group at depth 2
                    // starts 24 points right of the margin.
                    write(PDType1Font.HELVETICA_BOLD, SIZE + 1, depth * 12, group.getName() + valuation(group.getValuation()));
                }
                // In the flat view group names are not printed and the depth stays 0, so all tests
                // line up at the margin.
                writeChildren(group, flat ? 0 : depth + 1, flat, filter, measureImages, errors);
            } else {
                final Test test = (Test) child;
                // The filter applies to tests only. Groups are always walked, and in the grouped
                // view they are printed even when none of their tests pass.
                if (filter == null || filter.contains(test.getValuation())) {
                    writeTest(test, depth * 12, measureImages, errors);
                }
            }
        }
    }

    private void writeTest(final Test test, final float indent, final boolean measureImages, final List<Error> errors)
        throws IOException {
        write(PDType1Font.HELVETICA, SIZE, indent, test.getName() + valuation(test.getValuation()));
        // STANDARD prints subtests with their items and errors inline, 12 and 24 points further in
        // than the test.
        if (this.design == PdfReportDesign.STANDARD) {
            for (final Subtest subtest : test.getSubtests()) {
                write(PDType1Font.HELVETICA_OBLIQUE, SIZE - 1, indent + 12, subtest.getName() + valuation(subtest.getValuation()));
                for (final SubtestItem item : subtest.getSubTestItems()) {
                    write(PDType1Font.HELVETICA, SIZE - 1, indent + 24, item.getKey() + " " + item.getValue()); //$NON-NLS-1$
                }
            }
            for (final Error error : test.getErrors()) {
                write(PDType1Font.HELVETICA_BOLD, SIZE - 1, indent + 12, "Error: " + error.getDescription()); //$NON-NLS-1$
            }
        } else {
            // Any other design defers the test's errors to the list printed at the end of
            // exportPdf.
            errors.addAll(test.getErrors());
        }
        if (measureImages) {
            for (final Measuredata data : test.getMeasuredatas()) {
                drawChart(data, indent + 12);
            }
        }
    }

    /**
     * Draws the signals of measure data as lines over their value index (over the "xAxis" signal if
     * there is one).
     */
    private void drawChart(final Measuredata data, final float indent) throws IOException {
        // x stays null unless a signal labelled "xAxis" with at least two values exists; if
        // several do, the last one gives the x positions.
        double[] x = null;
        final List<Signal> signals = new ArrayList<>();
        for (final Signal signal : data.getSignals()) {
            // Signals with fewer than two values are dropped, since a line needs at least two
            // points.
            if (signal.getData() != null && signal.getData().length > 1) {
                if ("xAxis".equals(signal.getLabel())) { //$NON-NLS-1$
                    x = signal.getData();
                } else {
                    signals.add(signal);
                }
            }
        }
        // Without any plottable signal, neither the chart nor its name is written.
        if (signals.isEmpty()) {
            return;
        }
        write(PDType1Font.HELVETICA, SIZE - 1, indent, data.getName());
        // The whole box must fit above the bottom margin, otherwise it starts on a fresh page, and
        // the name line written above stays on the previous page.
        if (this.y - CHART_HEIGHT < MARGIN) {
            newPage();
        }
        final float left = MARGIN + indent;
        // The plot runs from the indented left edge to the right margin.
        final float width = PDRectangle.A4.getWidth() - MARGIN - left;
        final float bottom = this.y - CHART_HEIGHT;
        // The bounds are taken over all signals so they share one scale. Where the xAxis data is
        // shorter than a signal, the value index stands in for x.
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (final Signal signal : signals) {
            final double[] values = signal.getData();
            for (int i = 0; i < values.length; i++) {
                final double xv = x != null && i < x.length ? x[i] : i;
                minX = Math.min(minX, xv);
                maxX = Math.max(maxX, xv);
                minY = Math.min(minY, values[i]);
                maxY = Math.max(maxY, values[i]);
            }
        }
        // When all values are equal the span becomes 1, which avoids dividing by zero. For
        // example, if every y is 5, then (5 - 5) / 1 = 0 and the line runs along the bottom edge.
        final double spanX = maxX > minX ? maxX - minX : 1;
        final double spanY = maxY > minY ? maxY - minY : 1;
        this.content.setStrokingColor(Color.GRAY);
        this.content.addRect(left, bottom, width, CHART_HEIGHT);
        this.content.stroke();
        for (int s = 0; s < signals.size(); s++) {
            final double[] values = signals.get(s).getData();
            this.content.setStrokingColor(CHART_COLORS[s % CHART_COLORS.length]);
            for (int i = 0; i < values.length; i++) {
                final double xv = x != null && i < x.length ? x[i] : i;
                // Scales linearly into the box: with minX 0, maxX 10 and a width of 445, an x of 5
                // lands 222.5 points right of left.
                final float px = left + (float) ((xv - minX) / spanX * width);
                final float py = bottom + (float) ((values[i] - minY) / spanY * CHART_HEIGHT);
                if (i == 0) {
                    this.content.moveTo(px, py);
                } else {
                    this.content.lineTo(px, py);
                }
            }
            this.content.stroke();
        }
        // The cursor moves below the box, then one legend line per signal is written in that
        // signal's colour.
        this.y = bottom - LEADING;
        for (int s = 0; s < signals.size(); s++) {
            this.content.setNonStrokingColor(CHART_COLORS[s % CHART_COLORS.length]);
            write(PDType1Font.HELVETICA, SIZE - 2, indent, signals.get(s).getLabel());
        }
        // Resets the fill colour so later text is black again.
        this.content.setNonStrokingColor(Color.BLACK);
    }

    private static String valuation(final ValuationEnum valuation) {
        return valuation == null ? "" : " [" + valuation + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Writes text, wrapped to the page width, starting a new page when the page is full.
     */
    private void write(final PDFont font, final float size, final float indent, final String text) throws IOException {
        // The usable width shrinks with the indent.
        final float width = PDRectangle.A4.getWidth() - 2 * MARGIN - indent;
        // String.valueOf turns a null text into "null" instead of throwing. An empty text still
        // advances one line, because the do loop runs at least once.
        for (final String paragraph : printable(font, String.valueOf(text)).split("\n")) { //$NON-NLS-1$
            String rest = paragraph;
            do {
                int end = rest.length();
                // getStringWidth is in thousandths of the font size, hence / 1000 * size. While
                // the line is too wide, end moves back to the last space before it, or one
                // character when there is none. end never goes below 1, so every line prints at
                // least one character.
                while (end > 1 && font.getStringWidth(rest.substring(0, end)) / 1000 * size > width) {
                    final int space = rest.lastIndexOf(' ', end - 1);
                    end = space > 0 ? space : end - 1;
                }
                // The page check runs before each wrapped line, so a long paragraph can continue
                // on the next page.
                if (this.y < MARGIN) {
                    newPage();
                }
                this.content.beginText();
                this.content.setFont(font, size);
                this.content.newLineAtOffset(MARGIN + indent, this.y);
                this.content.showText(rest.substring(0, end));
                this.content.endText();
                this.y -= size + LEADING - SIZE;
                // trim drops the space at the break point, so the next line does not start with a
                // blank.
                rest = rest.substring(end).trim();
            } while (!rest.isEmpty());
        }
    }

    /**
     * Replaces the characters the font cannot show; line breaks stay.
     */
    private static String printable(final PDFont font, final String text) {
        final StringBuilder result = new StringBuilder(text.length());
        // Tabs become four spaces and carriage returns are removed, so \r\n line breaks reduce to
        // \n for the split in write.
        for (final char c : text.replace("\t", "    ").replace("\r", "").toCharArray()) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            if (c == '\n') {
                result.append(c);
                continue;
            }
            try {
                // Each character is encoded on its own. One the font cannot encode becomes '?' so
                // that showText does not fail on the whole line.
                font.encode(String.valueOf(c));
                result.append(c);
            } catch (final IOException | IllegalArgumentException e) {
                result.append('?');
            }
        }
        return result.toString();
    }

    private void newPage() throws IOException {
        if (this.content != null) {
            this.content.close();
        }
        final PDPage page = new PDPage(PDRectangle.A4);
        this.document.addPage(page);
        this.content = new PDPageContentStream(this.document, page);
        // Each new page starts with the cursor at the top margin.
        this.y = PDRectangle.A4.getHeight() - MARGIN;
    }
}
