package de.vw.exam.client.execution.testrunner.testrun;

import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.platform.OS;

import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.IPatternMatchListener;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;

/**
 * This class is used to make matching file names a hyperlink. When the link is
 * clicked, a system application for opening the file is launched.
 */
class ConsoleFileLinkMatcher implements IPatternMatchListener {
    /** Console */
    private TextConsole console;
    /** Matched pattern in console */
    private String pattern;
    /** File name to open */
    protected String filename;

    /**
     * Constructor
     * 
     * @param testRunConsole
     *            the console to connect to.
     * @param pattern
     *            the pattern to match.
     * @param filename
     *            the file to be opened.
     */
    public ConsoleFileLinkMatcher(final TextConsole testRunConsole, final String pattern, final String filename) {
        this.console = testRunConsole;
        // Quoting makes the text match literally, so a name like "a.txt" does not let the dot
        // match any character.
        this.pattern = Pattern.quote(pattern);
        // Without a file name, the raw pattern text is opened, not the quoted pattern.
        if (filename != null) {
            this.filename = filename;
        } else {
            this.filename = pattern;
        }
    }

    /**
     * Getter method for the pattern.
     * 
     * @return the pattern.
     */
    public String getPattern() {
        return pattern;
    }

    /**
     * The pattern has been matched, so add the hyperlink.
     * 
     * @param event
     *            the pattern match event.
     */
    @Override
    public void matchFound(final PatternMatchEvent event) {
        // Only the first match becomes a link. The listener removes itself afterwards, even when
        // adding the hyperlink failed.
        try {
            console.addHyperlink(new IHyperlink() {
                @Override
                public void linkActivated() {
                    // A false result only logs an error; the link stays in the console and can be
                    // clicked again.
                    if (!OS.openFile(ConsoleFileLinkMatcher.this.filename)) {
                        Log.logger(this).error(
                                "Could not open file '" + ConsoleFileLinkMatcher.this.filename
                                        + "'. Please make sure the file exists");
                    }
                }

                @Override
                public void linkEntered() {
                    // empty
                }

                @Override
                public void linkExited() {
                    // empty
                }

                @Override
                public String toString() {
                    // The file name is shown for the link, not the pattern.
                    return filename;
                }

            }, event.getOffset(), event.getLength());
        } catch (final BadLocationException e) {
            // On a bad offset no link is added and nothing is logged beyond the printed trace.
            e.printStackTrace();
        }
        // ok, found it once. Now stop this.
        console.removePatternMatchListener(this);
    }

    /**
     * Returns the compiler flags matched by this listener.
     * 
     * @return 0.
     */
    @Override
    public int getCompilerFlags() {
        // No extra regex flags, so matching is case sensitive.
        return 0;
    }

    /**
     * Returns the line qualifier matched by this listener.
     * 
     * @return <code>null</code>.
     */
    @Override
    public String getLineQualifier() {
        // Without a line qualifier every console line is checked against the pattern.
        return null;
    }

    /**
     * Connects the listener with the console.
     * 
     * @param textConsole
     *            the console to connect this listener to.
     */
    @Override
    public void connect(final TextConsole textConsole) {
        // Do nothing

    }

    /**
     * Disconnect the listener.
     */
    @Override
    public void disconnect() {
        // Do nothing

    }

}
