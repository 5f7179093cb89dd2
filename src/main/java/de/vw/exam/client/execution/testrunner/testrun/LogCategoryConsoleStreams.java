/*
 * Groups five colored message streams, one per log level, on one message console and routes each
 * printed message to the stream for its level. The constructor reads each level's color string
 * from the plugin preference store under the given keys. init must then be called with the console
 * before print, because the streams are only created there. The lowest visible log level is also
 * read from preferences, but only when updateLowestVisibleLogLevel is called; until then its
 * getter returns null.
 */
package de.vw.exam.client.execution.testrunner.testrun;

import de.vw.exam.client.execution.testrunner.api.enumeration.LogLevelEnum;
import de.vw.exam.client.execution.testrunner.internal.Activator;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * This is a class for storing the MessageConsoleStream of the different log levels
 * and for grouping the different aspects of an actual console, like
 * the streams in it, the log level currently used, etc.
 * 
 */
public class LogCategoryConsoleStreams {

    /**
     * These streams stay null until init runs, so print needs init to have been called first.
     */
    protected MessageConsoleStream errorStream;
    protected MessageConsoleStream warningStream;
    protected MessageConsoleStream infoStream;
    protected MessageConsoleStream debugStream;
    protected MessageConsoleStream internalStream;
    /**
     * Volatile, so a level set by updateLowestVisibleLogLevel on one thread is visible to readers
     * on other threads.
     */
    private volatile LogLevelEnum consoleLowestVisibleLogLevel;
    /**
     * Holds the preference key, not the level itself; the level is looked up again under this key
     * on each update.
     */
    private String prefConstLowestLogLevelCategory;

    /**
     * Each color field holds the stored preference value, an RGB string as parsed by
     * StringConverter.asRGB, and init also uses it as the key in the JFace color registry.
     */
    private final String errorColor;
    private final String warningColor;
    private final String infoColor;
    private final String debugColor;
    private final String internalColor;

    /**
     * Each ll argument is a preference key whose value is that level's color; colors are read only
     * here, so later preference changes do not reach an existing instance.
     */
    public LogCategoryConsoleStreams(final String llInternal, final String llDebug, final String llInfo,
            final String llWarning, final String llError, final String prefLowestConstLogLevelCategory) {

        final IPreferenceStore preferences = Activator.getDefault().getPreferenceStore();
        internalColor = preferences.getString(llInternal);
        debugColor = preferences.getString(llDebug);
        infoColor = preferences.getString(llInfo);
        warningColor = preferences.getString(llWarning);
        errorColor = preferences.getString(llError);

        this.prefConstLowestLogLevelCategory = prefLowestConstLogLevelCategory;
    }

    public LogLevelEnum getConsoleLowestVisibleLogLevel() {
        return consoleLowestVisibleLogLevel;
    }

    public void init(final MessageConsole console) {
        // Registering the RGB under the color string lets the get below return a registry-managed
        // Color; two levels with the same color string share one registry entry.
        JFaceResources.getColorRegistry().put(getInternalColor(), StringConverter.asRGB(getInternalColor(), null));
        internalStream = new MessageConsoleStream(console);
        internalStream.setColor(JFaceResources.getColorRegistry().get(getInternalColor()));
        JFaceResources.getColorRegistry().put(getDebugColor(), StringConverter.asRGB(getDebugColor(), null));
        debugStream = new MessageConsoleStream(console);
        debugStream.setColor(JFaceResources.getColorRegistry().get(getDebugColor()));
        JFaceResources.getColorRegistry().put(getInfoColor(), StringConverter.asRGB(getInfoColor(), null));
        infoStream = new MessageConsoleStream(console);
        infoStream.setColor(JFaceResources.getColorRegistry().get(getInfoColor()));
        JFaceResources.getColorRegistry().put(getWarningColor(), StringConverter.asRGB(getWarningColor(), null));
        warningStream = new MessageConsoleStream(console);
        warningStream.setColor(JFaceResources.getColorRegistry().get(getWarningColor()));
        JFaceResources.getColorRegistry().put(getErrorColor(), StringConverter.asRGB(getErrorColor(), null));
        errorStream = new MessageConsoleStream(console);
        errorStream.setColor(JFaceResources.getColorRegistry().get(getErrorColor()));
    }

    public void print(final String message, final LogLevelEnum eLogLevel) {
        // Levels without a case fall to default, and the message is dropped without output.
        switch (eLogLevel) {
        case ERROR:
            errorStream.println(message);
            break;
        case WARNING:
            warningStream.println(message);
            break;
        case INFO:
            infoStream.println(message);
            break;
        case DEBUG:
            debugStream.println(message);
            break;
        case INTERNAL:
            internalStream.println(message);
            break;
        default:
            break;
        }
    }

    /**
     * update the lowest visible log level, by retrieve this value from the preference store.
     * This method should be called whenever this log level is relevant
     * but no preference change event have been fired
     */
    public void updateLowestVisibleLogLevel() {
        // valueOf needs the stored text to match a LogLevelEnum constant name exactly, such as
        // DEBUG; any other text throws IllegalArgumentException and keeps the previous level.
        final String logLevelStr = Activator.getDefault().getPreferenceStore().getString(prefConstLowestLogLevelCategory);
        consoleLowestVisibleLogLevel = LogLevelEnum.valueOf(logLevelStr);
    }

    public String getErrorColor() {
        return errorColor;
    }

    public String getWarningColor() {
        return warningColor;
    }

    public String getInfoColor() {
        return infoColor;
    }

    public String getDebugColor() {
        return debugColor;
    }

    public String getInternalColor() {
        return internalColor;
    }
}
