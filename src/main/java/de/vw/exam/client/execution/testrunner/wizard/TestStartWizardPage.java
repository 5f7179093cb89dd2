/*
 * Builds the wizard page where a test run is configured before it starts. It has a system
 * configuration selector from the base page, three log-level combos, a report prefix field, a
 * campaign-runs spinner when the exchange data holds a test campaign, and repeat-analysis radio
 * buttons when the exchange file is a repeat analysis. createControl creates all controls once and
 * then calls checkPage, which runs again on every prefix edit and sets the error, the warning and
 * whether the page may finish. Initial values come from the plugin preference store, and
 * finishPage writes the chosen values back before delegating to the base class.
 */
package de.vw.exam.client.execution.testrunner.wizard;

import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.api.enumeration.LogLevelEnum;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.util.SystemConfigData;
import de.vw.exam.client.utilities.util.image.ExamImageDescriptor;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class TestStartWizardPage extends AbstractSystemConfigurationWizardPage {
    // current page controls
    private Combo logLevelTestCtrlCombo = null;
    /**
     * Like the TEST_CTRL combo above, these are assigned in createLogLevelCombo and stay null
     * until createControl has run, so the log-level getters must not be called earlier.
     */
    private Combo logLevelTestLogicCombo = null;
    private Combo logLevelLibCtrlCombo = null;

    /**
     * Assigned in createReportPrefix; checkPage tests it for null because it may run before this
     * field is set.
     */
    private Text reportPrefixText = null;
    /**
     * Stays null when the exchange data has no test campaign, and getCampaignRuns then reports one
     * run.
     */
    private Spinner campaignRunsSpinner = null;

    /**
     * When repeating an analysis, this mode specifies what tests should be
     * copied to intermediate report
     */
    protected AnalysisReportCopyMode analysisReportCopyMode;
    
    /**
     * Set to true by createGroup when the system configuration list is disabled, which makes
     * checkPage skip both system configuration checks.
     */
    private boolean sysconfigMayBeEmpty = false;

    /**
     * Error text supplied by the caller; when non-null, checkPage shows it and keeps the page
     * incomplete on every run, and no other message replaces it.
     */
    private String conflictingInterfaceAssignmentInTestSuites;

    /**
     * Only stores the inputs and reads the preferred copy mode; no controls exist until
     * createControl is called.
     */
    public TestStartWizardPage(final String systemconfig, final SystemConfigData sysConfigData,
            final String conflictingInterfaceAssignmentInTestSuites) {

        super("TestRun", "Configure and Start TestRun", ImageHelper
                .getImageDescriptor(new ExamImageDescriptor("de.vw.exam.client.execution.testrunner", "icons/wizban/run_wiz.gif")), systemconfig,
                sysConfigData);

        setDescription("Configure your TestRun to start the EXAM Runner.");

        // by default we do NOT allow a default SystemConfiguration
        this.allowDefaultSystemConfiguration = false;

        // The stored preference string is mapped by AnalysisReportCopyMode.fromString. The
        // resulting mode preselects a radio button in createRepeatAnalysisGroup, and
        // getReportCopyMode returns it even when that group is never shown.
        final String reportCopyModeStr = Activator.getDefault().getPreferenceStore()
                .getString("RepeatAnalyisReportCopyMode");
        this.analysisReportCopyMode = AnalysisReportCopyMode.fromString(reportCopyModeStr);

        this.conflictingInterfaceAssignmentInTestSuites = conflictingInterfaceAssignmentInTestSuites;

    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    @Override
    public void createControl(final Composite parent) {
        final Composite container = new Composite(parent, SWT.NONE);
        // The container becomes the page control before its children are built, and the help
        // registration below attaches to it through getControl.
        setControl(container);

        createGroup(container);
        container.setLayout(new GridLayout());

        createReportConfigurationGroup(container);
        createCampaignComposite(container);

        // if the report is a repeat analysis, we offer additional options
        // to the user
        if (EXAMExchangeFileParser.getInstance().isRepeatAnalysis()) {
            // Only repeat analyses get the radio buttons; otherwise the copy mode keeps the value
            // read from preferences in the constructor.
            createRepeatAnalysisGroup(container);
        }

        // Initialize the UI controls
        checkPage();

        // By now checkPage has set the initial error, warning and completion state from the
        // freshly created controls.
        RCPTools.setExamHelp(getControl(), getHelp());
    }

    /**
     * Fills the top group with the base page's system configuration list and may relabel it. It
     * may also disable it, in which case empty selections are accepted later.
     */
    private void createGroup(final Composite parent) {
        final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        final Group grp = new Group(parent, SWT.NONE);
        grp.setLayout(new GridLayout());
        grp.setText("SystemConfiguration");
        grp.setLayoutData(gridData);
        createSystemConfiguration(grp);

        // in some executions of EXAM, the default SystemConfiguration needs to
        // be configured instead of a campaign
        // specific one, because the underlying test suite doesn't have any
        // SystemConfiguration configured. In that case, we need to adjust the
        // labels on this page.
        if (!allowDefaultSystemConfiguration) {
            grp.setText("Default SystemConfiguration");
            grp.setToolTipText("Select one or more SystemConfigurations from the list to form the default SystemConfiguration. \n" +
                        "This default SystemConfiguration is used whenever there is a test suite without a \n" +
                        "dedicated SystemConfiguration. If a TestSuite already has one or more SystemConfigurations \n" +
                        "directly assigned (e.g. using the assign SystemConfiguration wizard), the default one is NOT used.");

            // "disable" the SystemConfiguration selection if it is a
            // single-version (uses properties from previous page) and
            // it's a normal TestRun (uses testuite/testcase systemconfigs)
            
            boolean multipleVersionConfigs = false;
            // Without sysConfigData the list counts as single-version, so only the test-suite
            // condition below can disable it; a null single-version UUID means several version
            // configurations exist.
            if(sysConfigData != null){
                multipleVersionConfigs = (sysConfigData.getSingleVersionConfigUuid() == null);
            }
            
            final ExamExchangeDataType data = EXAMExchangeFileParser.getInstance().getExchangeData();
            // Example: with a single version, no test campaign and a test suite whose
            // configuration is " cfg " (non-blank after trim), the list is disabled; a blank or
            // null suite configuration keeps it enabled.
            if (multipleVersionConfigs ||
                    (data.getTestCampaign() == null
                    && data.getTestSuite().getSystemConfiguration() != null
                    && !data.getTestSuite().getSystemConfiguration().trim().isEmpty())) {

                grp.setEnabled(false);
                listViewer.getControl().setEnabled(false);
                filterLabel.setEnabled(false);
                filter.setEnabled(false);
                toggleSortOrder.setEnabled(false);
                sysconfigMayBeEmpty = true;
            }
        }
    }

    /**
     * Three columns on one row: the log-level composite, a fixed-width spacer and the prefix
     * composite, in that creation order.
     */
    private void createReportConfigurationGroup(final Composite parent) {
        final Group grp = new Group(parent, SWT.NONE);
        grp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        grp.setLayout(new GridLayout(3, false));
        grp.setText("Report Configuration");

        // --------------------------------------------------------------------
        // LOG LEVEL
        // --------------------------------------------------------------------
        createLogLevel(grp);

        // --------------------------------------------------------------------
        // spacer
        // --------------------------------------------------------------------
        final Label spacer = new Label(grp, SWT.NONE);
        // The 40-pixel width hint keeps a gap between the log-level block and the prefix block.
        GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        gridData.widthHint = 40;
        spacer.setLayoutData(gridData);

        // --------------------------------------------------------------------
        // Report prefix
        // --------------------------------------------------------------------
        createReportPrefix(grp);
    }

    /**
     * Two radio buttons write the chosen copy mode straight into analysisReportCopyMode, which
     * getReportCopyMode returns to callers.
     */
    private void createRepeatAnalysisGroup(final Composite container) {

        final Group repeatAnalysisGroup = new Group(container, SWT.NONE);
        repeatAnalysisGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        repeatAnalysisGroup.setText("Repeat analysis");
        repeatAnalysisGroup.setLayout(new GridLayout(1, false));

        final Button allTestsButton = new Button(repeatAnalysisGroup, SWT.RADIO);
        allTestsButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        allTestsButton.setText("Report contains all tests from the original report");
        allTestsButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Radio buttons send a selection event both to the button losing the selection and
                // to the one gaining it, so only the newly selected button updates the mode.
                if (((Button) e.widget).getSelection()) {
                    analysisReportCopyMode = AnalysisReportCopyMode.ALL_TESTS;
                }
            }
        });

        final Button onlyAnalysisTestsButton = new Button(repeatAnalysisGroup, SWT.RADIO);
        onlyAnalysisTestsButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        onlyAnalysisTestsButton.setText("Report contains only Tests, for which Analysis TestFlows are repeated");
        onlyAnalysisTestsButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                if (((Button) e.widget).getSelection()) {
                    analysisReportCopyMode = AnalysisReportCopyMode.TESTS_WITH_ANAYLSIS_TESTFLOWS_ONLY;
                }
            }
        });

        // Preselects the button matching the preference-derived mode; any other mode leaves both
        // buttons unselected and the field unchanged until the user clicks one.
        switch (analysisReportCopyMode) {
        case ALL_TESTS:
            allTestsButton.setSelection(true);
            break;
        case TESTS_WITH_ANAYLSIS_TESTFLOWS_ONLY:
            onlyAnalysisTestsButton.setSelection(true);
            break;
        default:
            break;
        }
    }

    /**
     * Two-column composite: the heading label spans both columns, and each following row pairs an
     * icon label with its combo.
     */
    private void createLogLevel(final Composite parent) {
        // the composite
        final Composite logLevelCompo = new Composite(parent, SWT.NONE);
        logLevelCompo.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, false, false));
        logLevelCompo.setLayout(new GridLayout(2, false));

        // the label
        final Label label = new Label(logLevelCompo, SWT.NONE);
        label.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, true, false, 2, 1));
        label.setText("LogLevel");

        // the combobox
        createLogLevelCombo(logLevelCompo);
    }

    /**
     * Builds three identical label/combo rows. Each read-only combo is filled with all log levels
     * and preselected from its preference key, the same key finishPage writes back.
     */
    private void createLogLevelCombo(final Composite parent) {
        // TEST_CTRL
        CLabel cLabel = new CLabel(parent, SWT.NULL);
        Combo combo = new Combo(parent, SWT.READ_ONLY);
        logLevelTestCtrlCombo = combo;
        cLabel.setText("TEST_CTRL");
        cLabel.setImage(getImage("icons/TEST_CTRL_FILTER_icon_16x16.png"));
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        combo.setItems(LogLevelEnum.getValues());

        final IPreferenceStore prefStore = Activator.getDefault().getPreferenceStore();
        final String defaultLevelTestCTRL = prefStore.getString("LogLevelTestCtrl");
        // The preference must hold the name of a LogLevelEnum constant, or valueOf throws
        // IllegalArgumentException. Its ordinal is used as the combo index, which points at the
        // right item only while getValues lists the constants in declaration order.
        combo.select(LogLevelEnum.valueOf(defaultLevelTestCTRL).ordinal());

        // TEST_LOGIC
        cLabel = new CLabel(parent, SWT.NULL);
        combo = new Combo(parent, SWT.READ_ONLY);
        logLevelTestLogicCombo = combo;
        cLabel.setImage(getImage("icons/TEST_LOGIC_FILTER_icon_16x16.png"));
        cLabel.setText("TEST_LOGIC");
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        combo.setItems(LogLevelEnum.getValues());
        final String defaultLevelTesLogic = prefStore.getString("LogLevelTestLogic");
        combo.select(LogLevelEnum.valueOf(defaultLevelTesLogic).ordinal());

        // LIB_CTRL
        cLabel = new CLabel(parent, SWT.NULL);
        combo = new Combo(parent, SWT.READ_ONLY);
        logLevelLibCtrlCombo = combo;
        cLabel.setImage(getImage("icons/LIB_CTRL_FILTER_icon_16x16.png"));
        cLabel.setText("LIB_CTRL");
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        combo.setItems(LogLevelEnum.getValues());
        final String defaultLevelLibCTRL = prefStore.getString("LogLevelLibCtrl");
        combo.select(LogLevelEnum.valueOf(defaultLevelLibCTRL).ordinal());
    }

    /**
     * Two-column composite holding the label and a text field that grabs the remaining width.
     */
    private void createReportPrefix(final Composite parent) {
        final Composite prefixCompo = new Composite(parent, SWT.NONE);
        prefixCompo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        prefixCompo.setLayout(new GridLayout(2, false));

        final Label label = new Label(prefixCompo, SWT.NONE);
        label.setText("Report prefix:");
        label.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, false, false));

        final Text text = new Text(prefixCompo, SWT.BORDER);
        reportPrefixText = text;
        text.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
        // Starts from the prefix saved by the previous finishPage.
        text.setText(Activator.getDefault().getPreferenceStore().getString("LastReportPrefix"));
        // Added after setText, so the initial text does not trigger checkPage; every later edit
        // revalidates the page.
        text.addModifyListener(e -> checkPage());
    }

    /**
     * Creates the campaign-runs spinner only when the exchange data has a test campaign; otherwise
     * nothing is added and the spinner field stays null.
     */
    private void createCampaignComposite(final Composite parent) {

        final ExamExchangeDataType data = EXAMExchangeFileParser.getInstance().getExchangeData();

        if (data.getTestCampaign() != null) {
            final Group grp = new Group(parent, SWT.NONE);
            grp.setLayout(new GridLayout());
            grp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
            grp.setText("Test Campaign");

            final Composite inner = new Composite(grp, SWT.NONE);
            inner.setLayout(new GridLayout(2, false));
            inner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

            final Label campaignRunsLabel = new Label(inner, SWT.NONE);
            campaignRunsLabel.setText("Campaign Runs");

            final Spinner spinner = new Spinner(inner, SWT.BORDER);
            campaignRunsSpinner = spinner;

            // Limits the number of campaign runs to 1 through 10000.
            spinner.setMaximum(10000);
            spinner.setMinimum(1);

        }
    }

    /**
     * Returns the log level defined by the test ctrl combo box.
     * 
     * @return loglevel TEST_CTRL
     */
    private LogLevelEnum getLogLevelTestCtrl() {
        // getItem at the selected index gives the displayed name, which valueOf turns back into
        // the constant; a combo without a selection would give index -1 here.
        return LogLevelEnum.valueOf(logLevelTestCtrlCombo.getItem(logLevelTestCtrlCombo.getSelectionIndex()));
    }

    /**
     * Returns the log level defined by the test logic combo box.
     * 
     * @return loglevel TEST_LOGIC
     */
    private LogLevelEnum getLogLevelTestLogic() {
        return LogLevelEnum.valueOf(logLevelTestLogicCombo.getItem(logLevelTestLogicCombo.getSelectionIndex()));
    }

    /**
     * Returns the log level defined by the lib ctrl combo box.
     * 
     * @return loglevel LIB_CTRL
     */
    private LogLevelEnum getLogLevelLibCtrl() {
        return LogLevelEnum.valueOf(logLevelLibCtrlCombo.getItem(logLevelLibCtrlCombo.getSelectionIndex()));
    }

    /**
     * Without a test campaign the spinner is never created, so one run is reported.
     */
    public int getCampaignRuns() {
        if (campaignRunsSpinner != null) {
            return campaignRunsSpinner.getSelection();
        }
        return 1;
    }

    public AnalysisReportCopyMode getReportCopyMode() {
        return analysisReportCopyMode;
    }

    /**
     * Trimmed, while checkPage validates the untrimmed text: "ab " is checked with its trailing
     * space but saved as "ab".
     */
    private String getReportPrefix() {
        return reportPrefixText.getText().trim();
    }

    /**
     * getting an image for a CLabel
     */
    protected Image getImage(final String key) {
        // Delegates to the plugin activator, which resolves the icon path given by
        // createLogLevelCombo.
        return Activator.getImage(key);
    }

    /**
     * Validates the page input and updates the error/warning messages and the
     * completion state.
     */
    @Override
    protected void checkPage() {
        // gets called AFTER the page is created to check whether
        // everything is as expected
        String message = null;
        String warning = null;
        boolean complete = true;

        // Skipped when createGroup disabled the list. If both checks fail, the missing-file
        // message is kept because it is set last.
        if (!sysconfigMayBeEmpty) {
            if ("".equals(systemConfiguration)) {
                complete = false;
                message = "No SystemConfiguration selected";
            }

            if (!isSystemConfiguration) {
                message = "no systemconfiguration file found! Check the code path for the current ExecutionFile or the SystemConfiguration path in Window \ud83e\udc62 Preferences...";
                complete = false;
            }
        }

        if (reportPrefixText != null) {
            final String prefix = reportPrefixText.getText();
            // Any of these path, wildcard, quote and reserved characters, or the listed non-ASCII
            // letters, blocks completion and sets the error shown to the user.
            if (prefix.contains("\\") || prefix.contains("/") || prefix.contains("*") || prefix.contains("\"") || prefix.contains("?")
                    || prefix.contains("<") || prefix.contains(">") || prefix.contains(":") || prefix.contains("|") || prefix.contains("\u00e4")
                    || prefix.contains("\u00f6") || prefix.contains("\u00fc") || prefix.contains("\u00df") || prefix.contains("\u00c4") || prefix.contains("\u00d6")
                    || prefix.contains("\u00dc")) {
                complete = false;
                message = "Following characters not allowed in report prefix: \\/\"?*:<>|\u00e4\u00f6\u00fc\u00c4\u00d6\u00dc\u00df";
            }

            // More than 25 characters only produces a warning and leaves completion unchanged.
            if (prefix.length() > 25) {
                warning = "A long report prefix may result in a too long report path which may cause errors during the testrun";
            }

            // The whole prefix must match the regular expression stored in preferences, because
            // matches is used rather than find. For example, with the pattern [A-Z]+ the prefix
            // ABC passes and ABC1 fails. An invalid pattern makes Pattern.compile throw
            // PatternSyntaxException.
            final String regexp = Activator.getDefault().getPreferenceStore().getString("ReportPrefixPreference");
            final Pattern pattern = Pattern.compile(regexp);
            final Matcher matcher = pattern.matcher(reportPrefixText.getText());
            if (!matcher.matches()) {
                complete = false;
                message = "The report prefix does not match the specified pattern: " + regexp;
            }
        }

        // Later checks overwrite message. The shown error is therefore the caller's conflict text
        // first, then this ambiguity error, then the prefix or configuration errors above.
        if (hasAmbiguousSysConfiguration()) {
            message = "TestCampaign contains TestSuites from different ModelConfigurations without assigned SystemConfiguration. "
                    + "Can not start the Testrun.";
            complete = false;
        }

        if (conflictingInterfaceAssignmentInTestSuites != null) {
            message = conflictingInterfaceAssignmentInTestSuites;
            complete = false;
        }

        // could already be set by check for ambiguous sysconfig, so only set
        // message if not already set
        if (message == null) {
            // Interface conflicts are only asked for when every earlier check passed, so at most
            // one error is ever shown.
            message = getInterfaceConflicts();
            if (message != null) {
                complete = false;
            }
        }

        // Passing null clears any error left from the previous run of checkPage.
        setErrorMessage(message);
        // A warning is shown only when there is no error; otherwise any earlier warning is
        // cleared.
        if (message == null && warning != null) {
            setMessage(warning, WARNING);
        } else {
            setMessage(null, WARNING);
        }
        setPageComplete(complete);
    }

    @Override
    public void finishPage() {
        // Saves the three log levels under the same keys createLogLevelCombo reads, so the next
        // wizard opens with these selections.
        final String defaultLevelTestCTRL = getLogLevelTestCtrl().name();
        saveToPreferences("LogLevelTestCtrl", defaultLevelTestCTRL);

        final String defaultLevelTesLogic = getLogLevelTestLogic().name();
        saveToPreferences("LogLevelTestLogic", defaultLevelTesLogic);

        final String defaultLevelLibCTRL = getLogLevelLibCtrl().name();
        saveToPreferences("LogLevelLibCtrl", defaultLevelLibCTRL);

        // store the selected SystemConfiguration as the last used one
        saveToPreferences("LastSystemConfiguration", getSystemConfiguration());

        // store the last used report prefix
        saveToPreferences("LastReportPrefix", getReportPrefix());

        // The base class finishes last, after this page's preferences are stored.
        super.finishPage();
    }
}
