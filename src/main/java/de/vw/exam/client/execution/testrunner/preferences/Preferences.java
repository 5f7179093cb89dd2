/*
 * Static, read-only accessors over the plugin's preference store, each returning the current value
 * of one key. PreferenceInitializer sets the defaults for these keys, and the preference pages
 * edit them. The store is fetched once, when the class is first used, so the plugin activator must
 * be available by then.
 */
package de.vw.exam.client.execution.testrunner.preferences;

import de.vw.exam.client.execution.testrunner.internal.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

public class Preferences {
    private static final IPreferenceStore STORE = Activator.getDefault().getPreferenceStore();

    /**
     * No instances are made; all access goes through the static getters.
     */
    private Preferences() {
    }

    public static boolean isSuspendContinueDisabled() {
        return STORE.getBoolean("DisableSuspendContinue");
    }

    public static boolean isAppendInfoAtTestStop() {
        return STORE.getBoolean("AppendInfoTestAsStop");
    }

    public static boolean isRecordingAnalysisDataEnabled() {
        return STORE.getBoolean("RecordAnalysisData");
    }

    public static int getServerPort() {
        return STORE.getInt("RunnerServerPortPreference");
    }

    public static String getServerName() {
        return STORE.getString("RunnerServerNamePreference");
    }

    public static boolean getRestartRunnerAfterSuite() {
        return STORE.getBoolean("RestartRunnerAfterSuite");
    }

    public static boolean writeThreadId() {
        return STORE.getBoolean("ConsoleDisplayThreadId");
    }

    public static boolean writeCategory() {
        return STORE.getBoolean("ConsoleDisplayCategory");
    }

    /**
     * Negative stored widths are clamped to zero, so callers never get a negative width: a stored
     * -5 yields 0, and the default 20 yields 20.
     */
    public static int sourceWidth() {
        int sourceWidth = STORE.getInt("ConsoleDisplaySourceWidth");
        if (sourceWidth < 0) {
            return 0;
        }
        return sourceWidth;
    }

    public static boolean showExceptionLinksInConsole() {
        return STORE.getBoolean("showExceptionLinks");
    }

    public static boolean useFlatReport() {
        return STORE.getBoolean("FlatReportPreference");
    }

    public static String getPythonPath() {
        return STORE.getString("PythonExePath");
    }

    public static String getSysConfigFileName() {
        return STORE.getString("SystemConfigurationFile");
    }

    public static boolean isDatabaseTargetActive() {
        return STORE.getBoolean("DBActivePreference");
    }
}
