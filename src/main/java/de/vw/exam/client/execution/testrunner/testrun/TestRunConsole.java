/*
 * Shows test run log output in a message console split into three categories (test control, test
 * logic, library control). Each category is a LogCategoryConsoleStreams that is built from five
 * color keys and one filter key. The constructor takes the buffer, width and font from the
 * preferences, sets up the category streams on the UI thread and then registers for preference
 * changes. From then on, a change to a filter key recomputes that category's lowest visible level.
 * printMessage writes a message only when that level includes the message's level.
 */
package de.vw.exam.client.execution.testrunner.testrun;

import de.vw.exam.client.execution.testrunner.api.enumeration.LogCategoryEnum;
import de.vw.exam.client.execution.testrunner.api.enumeration.LogLevelEnum;
import de.vw.exam.client.execution.testrunner.internal.Activator;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class TestRunConsole extends MessageConsole implements IPropertyChangeListener {
    /** Console ID */
    public static final String TYPE = "EXAM.TestrunConsole";

    protected MessageConsoleStream testCtrlErrorStream = null;
    protected MessageConsoleStream testCtrlWarningStream = null;
    protected MessageConsoleStream testCtrlInfoStream = null;
    protected MessageConsoleStream testCtrlDebugStream = null;
    protected MessageConsoleStream testCtrlInternalStream = null;

    protected MessageConsoleStream testLogicErrorStream = null;
    protected MessageConsoleStream testLogicWarningStream = null;
    protected MessageConsoleStream testLogicInfoStream = null;
    protected MessageConsoleStream testLogicDebugStream = null;
    protected MessageConsoleStream testLogicInternalStream = null;

    protected MessageConsoleStream libCtrlErrorStream = null;
    protected MessageConsoleStream libCtrlWarningStream = null;
    protected MessageConsoleStream libCtrlInfoStream = null;
    protected MessageConsoleStream libCtrlDebugStream = null;
    protected MessageConsoleStream libCtrlInternalStream = null;

    /** Private access to log level console streams */
    private final LogCategoryConsoleStreams testCtrl = new LogCategoryConsoleStreams(
            "LogLevelTestCtrlColorInternal",
            "LogLevelTestCtrlColorDebug",
            "LogLevelTestCtrlColorInfo",
            "LogLevelTestCtrlColorWarning",
            "LogLevelTestCtrlColorError",
            "ConsoleViewLogLevelTestCtrlFilter");


    /**
     * Built like testCtrl, using the test logic color and filter preference keys.
     */
    private final LogCategoryConsoleStreams testLogic = new LogCategoryConsoleStreams(
            "LogLevelTestLogicColorInternal",
            "LogLevelTestLogicColorDebug",
            "LogLevelTestLogicColorInfo",
            "LogLevelTestLogicColorWarning",
            "LogLevelTestLogicColorError",
            "ConsoleViewLogLevelTestLogicFilter");


    /**
     * Built like testCtrl, using the library control color and filter preference keys.
     */
    private final LogCategoryConsoleStreams libCtrl = new LogCategoryConsoleStreams(
            "LogLevelLibCtrlColorInternal",
            "LogLevelLibCtrlColorDebug",
            "LogLevelLibCtrlColorInfo",
            "LogLevelLibCtrlColorWarning",
            "LogLevelLibCtrlColorError",
            "ConsoleViewLogLevelLibCtrlFilter");


    public LogCategoryConsoleStreams getTestCtrl() {
        return testCtrl;
    }


    public LogCategoryConsoleStreams getTestLogic() {
        return testLogic;
    }


    public LogCategoryConsoleStreams getLibCtrl() {
        return libCtrl;
    }


    /**
     * Constructor
     *
     * @param name            name of the console
     * @param imageDescriptor icon to be used for the console
     * @param type            console type
     */
    public TestRunConsole(final String name, final ImageDescriptor imageDescriptor, final String type) {

        super(name, imageDescriptor);
        setType(type);

        // All settings below come from the test runner plugin's preference store, which is the
        // same store whose changes are later handled by propertyChange.
        final IPreferenceStore preferences = Activator.getDefault().getPreferenceStore();
        // buffer size from preferences is the low water mark, buffer size + 1000 the high water mark
        int marks = preferences.getInt("ConsoleBuffer");
        // The low mark is capped at 999999, so the high mark is at most 1000999. A buffer
        // preference of 80000 gives marks 80000 and 81000; a preference of 2000000 gives 999999
        // and 1000999.
        if (marks > 999999) {
            marks = 999999;
        }
        setWaterMarks(marks, marks + 1000);

        // console width
        setConsoleWidth(preferences.getInt("ConsoleWidth"));

        // font
        final String consoleFont = preferences.getString("ConsoleFont");
        // Fonts, and the streams set up through init, are created on the UI thread. Because
        // syncExec blocks until the runnable finishes, the streams are initialized before the
        // listener is added and before the first level update.
        PlatformUI.getWorkbench().getDisplay().syncExec(
                new Runnable() {
                    @Override
                    public void run() {
                        // An empty font preference keeps the console's default font.
                        if (!consoleFont.equals("")) {
                            final FontData[] fd = PreferenceConverter.readFontData(consoleFont);
                            // The preference string itself is the registry key. The same font
                            // setting therefore maps to one registry entry, and get returns the
                            // font built from the stored data.
                            JFaceResources.getFontRegistry().put(consoleFont, fd);
                            setFont(JFaceResources.getFontRegistry().get(consoleFont));
                        }
                        testCtrl.init(TestRunConsole.this);
                        testLogic.init(TestRunConsole.this);
                        libCtrl.init(TestRunConsole.this);
                    }
                });

        // Registered only after the streams exist, so a preference change can never reach a
        // category that has not been initialized.
        Activator.getDefault().getPreferenceStore().addPropertyChangeListener(this);

        // first invocation of updates
        testCtrl.updateLowestVisibleLogLevel();
        // Takes the current filter preference of each category once, because propertyChange reacts
        // only to later changes.
        testLogic.updateLowestVisibleLogLevel();
        libCtrl.updateLowestVisibleLogLevel();
    }


    @Override
    protected void dispose() {
        // The null-tolerant lookup lets disposal go ahead when the plugin instance is no longer
        // available; in that case only the listener removal is skipped.
        final Activator testRunnerPlugin = Activator.getDefaultOrNull();
        if (testRunnerPlugin != null) {
            testRunnerPlugin.getPreferenceStore().removePropertyChangeListener(this);
        }
        super.dispose();
    }


    @Override
    public void propertyChange(final PropertyChangeEvent event) {

        // Each filter key refreshes only its own category. Any other property, such as a color
        // key, is ignored here.
        if ("ConsoleViewLogLevelTestCtrlFilter"
                .equals(event.getProperty())) {
            testCtrl.updateLowestVisibleLogLevel();
        }
        if ("ConsoleViewLogLevelTestLogicFilter"
                .equals(event.getProperty())) {
            testLogic.updateLowestVisibleLogLevel();
        }
        if ("ConsoleViewLogLevelLibCtrlFilter"
                .equals(event.getProperty())) {
            libCtrl.updateLowestVisibleLogLevel();
        }
    }


    /**
     * Writes a message to the console.
     *
     * @param message       message to be printed on the console
     * @param eLogCategory  test control, test logic or library control
     * @param eLogLevel     message log level
     */
    public void printMessage(final String message, final LogCategoryEnum eLogCategory,
            final LogLevelEnum eLogLevel) {

        // Messages below the category's visible level are dropped without being written. For a
        // category outside the three handled ones, nothing is printed.
        boolean print = checkLogLevelIncluding(eLogCategory, eLogLevel);

        if (print) {
            if (eLogCategory == LogCategoryEnum.TEST_CTRL) {
                testCtrl.print(message, eLogLevel);
            } else if (eLogCategory == LogCategoryEnum.TEST_LOGIC) {
                testLogic.print(message, eLogLevel);
            } else if (eLogCategory == LogCategoryEnum.LIB_CTRL) {
                libCtrl.print(message, eLogLevel);
            }
        }
    }


    /**
     * Checks whether the log level is visible for the given category.
     *
     * @param eLogCategory log category
     * @param eLogLevel    log level of the message
     * @return true if the message is to be printed
     */
    private boolean checkLogLevelIncluding(final LogCategoryEnum eLogCategory, final LogLevelEnum eLogLevel) {

        boolean print = false;
        // A null category throws a NullPointerException at the switch. Any other category not
        // listed falls to default, and the method returns false.
        switch (eLogCategory) {
            case TEST_CTRL:
                // The result depends on the category's current lowest visible level, which
                // updateLowestVisibleLogLevel keeps in step with the filter preference.
                if (testCtrl.getConsoleLowestVisibleLogLevel().includesLogLevel(eLogLevel)) {
                    print = true;
                }
                break;
            case TEST_LOGIC:
                if (testLogic.getConsoleLowestVisibleLogLevel().includesLogLevel(eLogLevel)) {
                    print = true;
                }
                break;
            case LIB_CTRL:
                if (libCtrl.getConsoleLowestVisibleLogLevel().includesLogLevel(eLogLevel)) {
                    print = true;
                }
                break;
            default:
                break;
        }
        return print;
    }


    public void addFileLink(final String pattern, final String filename) {
        // The console checks its text against the pattern, and the matcher ties each match to the
        // given file name.
        addPatternMatchListener(new ConsoleFileLinkMatcher(this, pattern, filename));
    }


    public void addReportLink(final String pattern) {
        // Like addFileLink, but the matcher gets only the pattern and the console.
        addPatternMatchListener(new ReportLinkMatcher(this, pattern));
    }
}
