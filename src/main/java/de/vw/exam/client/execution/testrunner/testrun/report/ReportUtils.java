/*
 * Static helpers for report file names: one drops a trailing XML extension, the other resolves an
 * attachment to an existing regular file, logging and returning null when it cannot.
 */
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.utilities.util.log.Logger;
import de.vw.exam.shared.common.util.StringUtil;

import java.io.File;

public class ReportUtils {

    private ReportUtils() {
    }

    public static String stripOffXmlExtension(String filename) {

        // The check ignores case, so "Report.XML" becomes "Report", while "Report.xml.bak" stays
        // unchanged.
        if (filename.toLowerCase().endsWith(".xml")) {
            return filename.substring(0, filename.length() - 4);
        }
        return filename;
    }

    public static File getFileHandle(String filename, String path, Logger log) {
        File ret = new File(filename);
        boolean fileExists = ret.exists();

        // Fallback lookup uses only the last name element of filename inside path: "out/a.txt"
        // with path "/tmp" tries "/tmp/a.txt".
        if (!fileExists && !StringUtil.isEmpty(path)) {
            ret = new File(path + File.separator + ret.getName());
            fileExists = ret.exists();
        }

        if (!fileExists) {
            log.error("Unable to attach file " + filename + ". File does not exist.");
            return null;
        }

        // Existence alone is not enough; a directory would also pass exists(), so it is rejected
        // here.
        if (ret.isDirectory()) {
            log.error("Unable to attach file " + ret.getAbsolutePath() + ". Given filename is a directory.");
            return null;
        }
        return ret;
    }
}
