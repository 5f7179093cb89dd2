package de.vw.exam.client.execution.testrunner.testrun;

import de.vw.exam.client.utilities.util.platform.OS;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.IPatternMatchListener;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;

/**
 * This class is used to make matching reports a hyperlink. When the link is clicked the report is opened in a web
 * browser.
 */
public class ReportLinkMatcher implements IPatternMatchListener {
    /** Console */
    private TextConsole console;
    /** Matched pattern */
    protected String pattern;

    /**
     * Constructor
     * 
     * @param inConsole
     *            the console in which the report link matcher is used.
     * @param pattern
     *            the pattern to be marked as a link.
     */
    public ReportLinkMatcher(final TextConsole inConsole, final String pattern) {
        console = inConsole;
        // The pattern is not quoted, so regex characters in it act as a regular expression, while
        // the link still opens the raw pattern string.
        this.pattern = pattern;
    }

    /**
     * Getter method for the pattern.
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
                    // Opens the pattern string itself, not the text matched in the console.
                    OS.openURL(pattern);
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
                    return pattern;
                }

            }, event.getOffset(), event.getLength());
        } catch (final BadLocationException e) {
            e.printStackTrace();
        }
        // ok, found it once. Now stop this.
        console.removePatternMatchListener(this);
    }

    /**
     * Connects the listener to the text console.
     * 
     * @param textConsole
     *            the console.
     */
    @Override
    public void connect(final TextConsole textConsole) {
    }

    /**
     * Disconnects this listener.
     */
    @Override
    public void disconnect() {
        // Do nothing
    }

    /**
     * Returns compiler flags.
     * 
     * @return 0.
     */
    @Override
    public int getCompilerFlags() {
        // No extra regex flags, so matching is case sensitive.
        return 0;
    }

    /**
     * Returns the line qualifier.
     * 
     * @return <code>null</code>
     */
    @Override
    public String getLineQualifier() {
        // Without a line qualifier every console line is checked against the pattern.
        return null;
    }

}
