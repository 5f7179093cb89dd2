/*
 * Reads a process output stream line by line in a background job and writes each line to the
 * test-run log. Each line is parsed for a leading level digit, a "#cid#" category number, a
 * "#libStr#" source and a "#tid#" thread id. Parts that are missing or fail to parse fall back to
 * INFO, TEST_LOGIC, "EXAM" and "Testrunner". Every line is parsed and written while holding the
 * logging synchronizer.
 */
package de.vw.exam.client.execution.testrunner.api.testrun.job;

import de.vw.exam.client.execution.testrunner.api.enumeration.LogCategoryEnum;
import de.vw.exam.client.execution.testrunner.api.enumeration.LogLevelEnum;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.testrun.logging.TestrunLogging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.annotation.Checks;

public class ConsoleReaderJob extends Job {
    private final BufferedReader reader;
    /**
     * These three fields carry one line's parse result from calculateLogCategory back to
     * processLine and are reset at the start of each line.
     */
    private LogCategoryEnum logCategory;
    private String source = "EXAM";
    private String message = "";

    public ConsoleReaderJob(final InputStream is, final Charset encoding) {
        super("Stream Data to ConsoleView");

        reader = new BufferedReader(new InputStreamReader(is, encoding));

    }

    @Override
    protected IStatus run(final IProgressMonitor monitor) {
        // The reader is closed when the stream ends or reading fails; the failure is only printed
        // and the job still reports OK.
        try (BufferedReader r = reader) {
            runImpl();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return Status.OK_STATUS;
    }

    private void runImpl() throws IOException {

        final TestrunLogging logging = TestRunData.getInstance().logging();

        String lineRead;
        while ((lineRead = reader.readLine()) != null) {
            // exit() sits in a finally block, so the synchronizer is released even when processing
            // a line throws.
            logging.getSynchronizer().enter();
            try {
                processLine(logging, lineRead);
            } finally {
                logging.getSynchronizer().exit();
            }
        }
    }

    private void processLine(final TestrunLogging logging, final String lineRead) {

        String line = lineRead;

        LogLevelEnum logLevel = LogLevelEnum.INFO;
        String threadId = "Testrunner";

        logCategory = null;
        source = "EXAM";
        message = "";

        try {
            // The thread id is everything after the tag. A tag at position 0 is not taken as a
            // thread id, and then the whole line counts as text.
            int startIndexOfThreadId = line.indexOf("#tid#");

            if (startIndexOfThreadId > 0) {
                threadId = line.substring(startIndexOfThreadId + "#tid#".length());
            } else {
                threadId = "Testrunner";
                startIndexOfThreadId = line.length();
            }

            // Text before the tag, still including the level character; calculateLogCategory
            // replaces it when a category tag is present.
            message = line.substring(0, startIndexOfThreadId);

            // An empty line throws here, and the catch keeps the empty line as the message with
            // level INFO.
            final char loglevelChar = line.charAt(0);

            calculateLogCategory(line, startIndexOfThreadId, loglevelChar);

            logLevel = calculateLogLevel(logLevel, loglevelChar);

        } catch (final Exception e) {
            // On any parse failure the raw line becomes the message, while values assigned before
            // the failure, such as the thread id or category, stay.
            message = line;
        }

        // Fallback to TEST_LOGIC if logCategory was not assigned from output
        final LogCategoryEnum logCat = Checks.nonNullElse(logCategory, LogCategoryEnum.TEST_LOGIC);
        logging.writeMessage(message, logCat, source, logLevel, threadId);
    }

    /**
     * Example: "3Hello#cid#2#libStr#Lib#tid#T1" yields message "Hello", category
     * LogCategoryEnum.fromInt(2), source "Lib", and, set by processLine, thread "T1" and level
     * INFO.
     */
    private void calculateLogCategory(final String line, final int startIndexOfThreadId, final char loglevelChar) throws NumberFormatException {

        // Only lines starting with a level digit are parsed for a category; without "#cid#" the
        // message keeps its level character.
        if (loglevelChar >= '1' && loglevelChar <= '5') {

            // #cid# marks the log category number
            final String startTagOfLogCategory = "#cid#";

            final int endOfMessage = line.indexOf(startTagOfLogCategory);

            if (endOfMessage != -1) {

                message = line.substring(1, endOfMessage);

                final int startIndexOfLogCategorie = endOfMessage;

                // #libStr# marks the source identifier
                final String startTagOfSource = "#libStr#";
                final int startIndexOfSource = line.indexOf(startTagOfSource);

                // extract logCategory number and get the matching logCategory
                final String logCategoryNumber = line.substring(startIndexOfLogCategorie + startTagOfLogCategory.length(), startIndexOfSource);
                // A non-numeric category throws NumberFormatException, and a missing "#libStr#"
                // makes the substring above throw; processLine catches both.
                logCategory = LogCategoryEnum.fromInt(Integer.valueOf(logCategoryNumber));

                source = line.substring(startIndexOfSource + startTagOfSource.length(), startIndexOfThreadId);
            }

        }

    }

    /**
     * Maps the digits 1 to 5 to increasing severity; any other character returns the given
     * default, which processLine passes as INFO.
     */
    private static LogLevelEnum calculateLogLevel(final LogLevelEnum logLevel, final char loglevelChar) {

        final LogLevelEnum logLevel1;
        switch (loglevelChar) {

        case '1':
            logLevel1 = LogLevelEnum.INTERNAL;
            break;

        case '2':
            logLevel1 = LogLevelEnum.DEBUG;
            break;

        case '3':
            logLevel1 = LogLevelEnum.INFO;
            break;

        case '4':
            logLevel1 = LogLevelEnum.WARNING;
            break;

        case '5':
            logLevel1 = LogLevelEnum.ERROR;
            break;
        default:
            logLevel1 = logLevel;
            break;
        }

        return logLevel1;
    }
}
