/*
 * Builds an HTML overview of a test run through static state shared by all callers, so only one
 * overview can be open at a time. prepare copies the images, the stylesheet and an HTML template
 * into a timestamped folder, then opens an appending writer on the copied template. write and
 * writeReportEntry then append fragments, and close appends the closing tags and releases the
 * writer. Calls must come in the order prepare, entries, close. While writer is null, for example
 * when local saving is switched off, every other call returns without doing anything.
 */
package de.vw.exam.client.execution.testrunner.testrun.overview;

import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.util.HtmlUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TestrunOverviewWriter {

    private TestrunOverviewWriter() {

    }

    public static final String OVERVIEW_DIR_NAME = "overview";

    public static final String OVERVIEW_BASE_NAME = "Testrun__";

    public static final String[] RESOURCES = { "background.jpg",
        "minus.gif",
        "plus.gif",
        "style.css" };

    public static final String OVERVIEW_TEMPLATE_NAME = "__template";

    public static final String HTML_EXTENSION = ".html";

    /**
     * Absolute path of the copied template file, set only by prepare when local saving is on;
     * close does not clear it.
     */
    private static String fileName = null;

    /**
     * A non-null value means an overview is open; close resets it to null.
     */
    private static BufferedWriter writer = null;

    /**
     * Counter for the element ids of the entries; prepare resets it so the ids in each file start
     * at 1.
     */
    private static int index = 0;

    public static void prepare() {
        boolean saveTestreportLocally = Activator.getDefault()
            .getPreferenceStore()
            .getBoolean("LocalActivePreference");
        if (!saveTestreportLocally) {
            return;
        }
        index = 0;

        // copyTemplateFiles returns the target path even when the copies failed.
        fileName = copyTemplateFiles();

        File outputFile = new File(fileName);

        try {
            // Append mode keeps the template content already in the file, so entries follow its
            // opening markup.
            writer = new BufferedWriter(new FileWriter(outputFile, true));
        } catch (IOException e) {
            // The exception is only logged; writer keeps whatever value it had before.
            Log.logger(TestrunOverviewWriter.class)
                .error("Could not initialize writer for overview file", e);
        }
    }

    /**
     * Copies all template files to the report directory
     * @return the filename of the main file
     */
    private static String copyTemplateFiles() {
        // A single Date is used so that the folder name and the HTML file name carry the same
        // timestamp.
        Date now = new Date();
        // The pattern yields text shaped like __yyyy-MM-dd__HH-mm-ss_, so together with the base
        // name the folder is named Testrun____yyyy-MM-dd__HH-mm-ss_.
        SimpleDateFormat sdf = new SimpleDateFormat("__yyyy'-'MM'-'dd'__'HH'-'mm'-'ss_");

        File reportRoot = new File(
            Activator.getDefault().getPreferenceStore()
                .getString("ReportPathPreference")
                + File.separator
                + OVERVIEW_BASE_NAME + sdf.format(now));

        // The result of mkdirs is ignored; if the folder cannot be created, the copies below fail
        // and are logged.
        reportRoot.mkdirs();

        for (String res : RESOURCES) {
            try {
                // getResourceAsStream returns null for a missing resource. copyStream then throws
                // a NullPointerException, which is caught below, and an empty target file is left
                // behind because the output stream was already opened.
                InputStream in = Activator.getDefault().getClass().getClassLoader()
                    .getResourceAsStream(OVERVIEW_DIR_NAME + "/" + res);
                try {
                    // The nested try/finally blocks close the output stream before the input
                    // stream, even when the copy throws.
                    OutputStream out = new FileOutputStream(reportRoot.getAbsolutePath() + File.separator + res);
                    try {
                        copyStream(in, out);
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                Log.logger(TestrunOverviewWriter.class).error("Unable to copy resource " + res, e);
            } catch (NullPointerException e) {
                Log.logger(TestrunOverviewWriter.class).error("Unable to copy resource " + res, e);
            }
        }

        // This local variable shadows the static fileName field; prepare assigns the field from
        // the returned value.
        String fileName = OVERVIEW_BASE_NAME + sdf.format(now) + HTML_EXTENSION;
        try {
            InputStream in = Activator.getDefault().getClass().getClassLoader()
                .getResourceAsStream("overview/" + OVERVIEW_TEMPLATE_NAME + ".html");
            try {
                OutputStream out = new FileOutputStream(reportRoot.getAbsolutePath() + File.separator + fileName);
                try {
                    copyStream(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.logger(TestrunOverviewWriter.class).error("Unable to copy resource " + fileName, e);
        } catch (NullPointerException e) {
            Log.logger(TestrunOverviewWriter.class).error("Unable to copy resource " + fileName, e);
        }

        // The path is built whether or not the template copy succeeded.
        return reportRoot.getAbsolutePath() + File.separator + fileName;
    }

    private static void copyStream(final InputStream in, final OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * No newline is added, and nothing is flushed before close, so the text stays in the buffer
     * until then.
     */
    public static void write(final String line) {
        if (line == null || writer == null) {
            return;
        }

        try {
            writer.write(line);
        } catch (IOException e) {
            Log.logger(TestrunOverviewWriter.class).error("Could not write to overview file.", e);
        }
    }

    public static void writeReportEntry(final Reportdata data) {
        if (writer == null) {
            return;
        }

        StringBuilder text = new StringBuilder();
        // The same number links the toggle span, the image and the tbody; for example, index 3
        // gives image3 and body3.
        int myIndex = getNextIndex();
        text.append(String.format("<thead>\n<tr>\n<td><span onclick=\"javascript:toggle('image%1$d', 'body%1$d');\">"
            + "<img src=\"minus.gif\" id=\"image%1$d\"/></span></td>\n", myIndex));

        if (data.reportLink != null) {
            text.append(String.format("<td colspan=\"2\"><a href=\"%s\">%s</a></td>\n", data.reportLink,
                HtmlUtil.escapeHtmlCharacters(data.name)));
        } else {
            text.append(String.format("<td colspan=\"2\">%s</td>\n", HtmlUtil.escapeHtmlCharacters(data.name)));
        }

        text.append(String.format("<td>%s</td>\n", data.starttime));
        text.append(String.format("<td>%s</td>\n", data.duration));
        text.append(String.format("<td>%d</td>\n", data.testCount));
        text.append(String.format("<td bgcolor=\"#F6CECE\">%d</td>\n", data.failCount));
        // %.2f formats with the default locale, so 12.5 becomes "12.50" or "12,50" depending on
        // that locale.
        text.append(String.format("<td bgcolor=\"#F6CECE\">%.2f</td>\n", data.failPercentage));
        text.append(String.format("<td bgcolor=\"#F5F6CE\">%d</td>\n", data.openCount));
        text.append(String.format("<td bgcolor=\"#F5F6CE\">%.2f</td>\n", data.openPercentage));
        text.append(String.format("<td bgcolor=\"#E3F6CE\">%d</td>\n", data.passCount));
        text.append(String.format("<td bgcolor=\"#E3F6CE\">%.2f</td>\n", data.passPercentage));
        text.append(String.format("<td>%d</td>\n", data.errorCount));
        text.append("</tr>\n</thead>\n");

        text.append(String.format("<tbody id=\"body%d\">\n", myIndex));

        // When there are no errors, the nested table is left out and the tbody stays empty;
        // otherwise the table spans 12 columns next to an empty leading cell.
        if (!data.errors.isEmpty()) {
            text.append("<tr>\n<td></td>\n<td colspan=\"12\">\n<table>\n<tr>\n" +
                "<th>Test</th>\n<th>Time</th>\n<th>Description</th>\n</tr>\n");

            for (Errordata e : data.errors) {
                text.append("<tr>\n");
                if (e.testLink != null) {
                    text.append(String.format("<td><a href=\"%s\">%s</a></td>\n", e.testLink,
                        HtmlUtil.escapeHtmlCharacters(e.testName)));
                } else {
                    text.append(String.format("<td>%s</td>\n", HtmlUtil.escapeHtmlCharacters(e.testName)));
                }
                text.append(String.format("<td>%s</td>\n", e.time));
                text.append(String.format("<td>%s</td>\n", e.description));
                text.append("</tr>\n");
            }

            text.append("</table>\n</td>\n</tr>\n");
        }

        text.append("</tbody>\n");

        // The browser calls toggle once for this entry's ids as soon as it parses the script,
        // which switches the section away from its initial display state.
        text.append(String.format("<script type=\"text/javascript\">\n" +
            "toggle('image%1$d', 'body%1$d');\n" +
            "</script>\n", myIndex));

        write(text.toString());
    }

    public static void close() {
        if (writer == null) {
            return;
        }

        try {
            // The closing tags assume the template left a table element open.
            writer.write("</table>\n</body>\n</html>");
        } catch (IOException e) {
            Log.logger(TestrunOverviewWriter.class).error("Could not write to overview file.", e);
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // writer is reset to null even if closing fails, so later writes do nothing until
                // prepare runs again.
                writer = null;
            }
        }
    }

    public static int getNextIndex() {
        // Pre-increment: the first call after prepare returns 1.
        return ++index;
    }

    public static String getFileName() {
        return fileName;
    }

}
