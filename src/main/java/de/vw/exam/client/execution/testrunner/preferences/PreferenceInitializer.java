/*
 * Sets the default value for every preference key the test runner uses in the plugin's preference
 * store. Reads return these values until a user stores their own, and Restore Defaults brings them
 * back. initializeDefaultPreferences fetches the store once and passes it to three helpers, for
 * report targets, test-run control and console display, then sets the remaining defaults itself.
 * The keys must match the ones read by Preferences, ReportServiceTargetPreferences and the
 * preference pages, such as RunnerServerPortPreference or SignalnamesPolicy.
 */
package de.vw.exam.client.execution.testrunner.preferences;

import de.vw.exam.client.execution.testrunner.actions.exportexecutionfile.ExportPackageExecutionFilesMode;
import de.vw.exam.client.execution.testrunner.api.enumeration.LogLevelEnum;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.wizard.AnalysisReportCopyMode;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;

public class PreferenceInitializer extends AbstractPreferenceInitializer {
    @Override
    public void initializeDefaultPreferences() {
        // setDefault changes only the default layer, so values a user has already stored stay as
        // they are.
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();

        reportTargetsPref(store);
        controlTestrunPref(store);
        consolePreferences(store);

        // font preferences
        String font = new FontData("Courier New", 10, SWT.NORMAL).toString();
        store.setDefault("ConsoleFont", font);

        store.setDefault("LinkExchangeFileView", true);
        store.setDefault("ExchangeFileFilter", "");
        store.setDefault("LastTestCampaignPath", "");
        store.setDefault("SaveExchangefileQuestion", true);
        store.setDefault("SaveCodepathInExecutionXML", true);
        store.setDefault("PythonExePath", "");
        store.setDefault("RecordAnalysisData", true);
        // Enum defaults are stored by name(), so readers convert them back with the same enum, and
        // a renamed constant would no longer match values already stored.
        store.setDefault("RepeatAnalyisReportCopyMode", AnalysisReportCopyMode.ALL_TESTS.name());

        // 0 equals SignalnamePreferencePage.SHORTNAMES, and that page also falls back to short
        // names for any code it does not know.
        store.setDefault("SignalnamesPolicy", 0); // short signal names
        store.setDefault("SignalnamesTransformPattern", "");

        store.setDefault("ExecutionFileGenerationMode", ExportPackageExecutionFilesMode.TEST_CAMPAIGNS.name());

        store.setDefault("NumLatestReleaseConfigs", 5);
    }

    /**
     * ReportServiceTargetPreferences reads the three reportservice.target keys, and the project id
     * is stored as a long to match its getLong reader.
     */
    private static void reportTargetsPref(IPreferenceStore store) {
        store.setDefault("ReportTargetName", "");
        store.setDefault("SystemConfigurationPathPreference", "");
        store.setDefault("LocalActivePreference", true);
        store.setDefault("DBActivePreference", false);
        store.setDefault("ReportPathPreference", "C:\\EXAM\\reports");
        store.setDefault("FlatReportPreference", false);
        store.setDefault("ReportDeletionPreference", false);
        // The deletion delay is stored as a string, unlike the integer threshold below, so it is
        // read with getString.
        store.setDefault("TimeUntilDeletionPreference", "30");
        store.setDefault("ReportPrefixPreference", ".*");
        store.setDefault("XMLActivePreference", false);
        store.setDefault("ReportStylesheetPreference", "");
        store.setDefault("RestartRunnerPreference", true);
        // 20 lies inside the -1 to 9999 range that TestRunnerPreferencePage allows for this key.
        store.setDefault("RestartRunnerThreshold", 20);
        store.setDefault("RestartRunnerAfterSuite", false);

        // Report service target
        store.setDefault("reportservice.target.active", false);
        store.setDefault("reportservice.target.projectid", -1L);
        store.setDefault("reportservice.target.localstorage.active", true);
    }

    /**
     * Preferences reads the server name and port set here, and ServerPreferencePage edits them.
     * The log-level keys hold plain level names, while the console filters hold LogLevelEnum
     * names.
     */
    private static void controlTestrunPref(IPreferenceStore store) {
        store.setDefault("DisableSuspendContinue", true);
        store.setDefault("AppendInfoTestAsStop", false);
        store.setDefault("RuntimePathesPreference", "");
        store.setDefault("RunnerServerNamePreference", "localhost");
        store.setDefault("RunnerServerPortPreference", 50111);
        store.setDefault("LogLevelTestCtrl", "INFO");
        store.setDefault("LogLevelTestLogic", "INFO");
        store.setDefault("LogLevelLibCtrl", "INFO");
        store.setDefault("LastSystemConfiguration", "");
        store.setDefault("LastReportPrefix", "");
        store.setDefault("SystemConfigurationFile", "SystemConfigurationList.txt");
        store.setDefault("SysconfigFilter", "");

        store.setDefault("ConsoleViewLogLevelTestCtrlFilter", LogLevelEnum.INTERNAL.name());
        store.setDefault("ConsoleViewLogLevelTestLogicFilter", LogLevelEnum.INTERNAL.name());
        store.setDefault("ConsoleViewLogLevelLibCtrlFilter", LogLevelEnum.INTERNAL.name());
    }

    /**
     * Each of the three log sources gets one colour per level, written as a comma-separated string
     * of three numbers. Warning and error colours are shared by all sources, and TestCtrl uses one
     * value for internal, info and debug.
     */
    private static void consolePreferences(IPreferenceStore store) {
        // console: buffer size and display-width
        store.setDefault("ConsoleBuffer", 80000);
        store.setDefault("ConsoleWidth", 200);

        // defaults for log levels
        store.setDefault("LogLevelTestCtrlColorInternal", "0,0,255");
        store.setDefault("LogLevelTestCtrlColorInfo", "0,0,255");
        store.setDefault("LogLevelTestCtrlColorDebug", "0,0,255");
        store.setDefault("LogLevelTestCtrlColorWarning", "255,155,0");
        store.setDefault("LogLevelTestCtrlColorError", "255,0,0");

        store.setDefault("LogLevelTestLogicColorInternal", "200,200,200");
        store.setDefault("LogLevelTestLogicColorDebug", "155,155,155");
        store.setDefault("LogLevelTestLogicColorInfo", "0,0,0");
        store.setDefault("LogLevelTestLogicColorWarning", "255,155,0");
        store.setDefault("LogLevelTestLogicColorError", "255,0,0");

        store.setDefault("LogLevelLibCtrlColorInternal", "200,200,200");
        store.setDefault("LogLevelLibCtrlColorDebug", "155,155,155");
        store.setDefault("LogLevelLibCtrlColorInfo", "0,0,0");
        store.setDefault("LogLevelLibCtrlColorWarning", "255,155,0");
        store.setDefault("LogLevelLibCtrlColorError", "255,0,0");

        // preference: write thread id to the console
        store.setDefault("ConsoleDisplayThreadId", true);

        // preference: write category to the console
        store.setDefault("ConsoleDisplayCategory", false);

        // preference: write source to the console
        store.setDefault("ConsoleDisplaySourceWidth", 20);

        // preference: allow exception links in console
        store.setDefault("showExceptionLinks", true);
    }
}
