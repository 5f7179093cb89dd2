/*
 * Builds and runs the launch-configuration tab that chooses what a testrun starts on (the open
 * execution file, a file on disk, or a model element) and an optional default system configuration
 * with log levels, report prefix and run count. createControl builds the target group and then the
 * system-configuration group, and radio listeners route through handleTargetSelection and
 * handleSysConfigSelection to enable widgets and refresh the launch dialog. initializeFrom copies
 * launch attributes into the widgets, performApply writes them back, and setDefaults seeds a new
 * configuration; isValid and canSave run the validate methods, which report through
 * setErrorMessage and setMessage. The fields id and sysConfigString keep the chosen model
 * element's id and the raw system-configuration text between dialogs until performApply stores
 * them.
 */
package de.vw.exam.client.execution.testrunner.launching;

import de.vw.exam.client.common.ui.DialogFactory;
import de.vw.exam.client.common.ui.dialog.ElementTreeSelectionDialog;
import de.vw.exam.client.execution.testrunner.api.enumeration.LogLevelEnum;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.wizard.SelectSysConfigWizard;
import de.vw.exam.client.rpc.api.project.ProjectHelperExam;
import de.vw.exam.client.utilities.util.image.ExamImageDescriptor;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.base.TestCampaignTO;
import de.vw.exam.shared.ws1.base.TestSuiteTO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.browser.impl.BrowserFactoryImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * initializeFrom, performApply, isValid and canSave dereference widgets built in createControl, so
 * they need createControl to have run first.
 */
public class TargetConfigurationTab extends AbstractLaunchConfigurationTab {

    private Button radioUseOpen;
    private Button radioUseFile;
    protected Text executionFileText;
    private Button chooseFileButton;
    /**
     * Typed id of the chosen model element, filled by the model browse dialog or from
     * TargetTypedId, and written back only when the model radio is selected; the text field shows
     * just the name.
     */
    protected String id;
    private Button radioUseModel;
    protected Text modelElementText;
    private Button chooseModelElementButton;

    private Button radioSysConfigAsk;
    private Button radioSysConfigSelect;
    /**
     * Shows only names parsed from sysConfigString by updateSysConfig; performApply stores
     * sysConfigString, not these items.
     */
    private List sysConfigListViewer;
    private Button chooseSysConfigButton;
    // complete, unparsed system configuration string
    private String sysConfigString;

    private Label logLevelLabel = null;
    private CLabel logLevelTestCtrlLabel;
    private Combo logLevelTestCtrlCombo;

    private CLabel logLevelTestLogicLabel;
    private Combo logLevelTestLogicCombo;

    private CLabel logLevelLibCtrlLabel;
    private Combo logLevelLibCtrlCombo;

    private Label reportPrefixLabel;
    private Text reportPrefixText;

    private Label campaignRunsLabel;
    private Spinner campaignRunsSpinner;

    /**
     * Shared by text fields, combos and the spinner so that every edit makes the launch dialog
     * refresh, which runs isValid again.
     */
    private final ModifyListener fBasicModifyListener = new ModifyListener() {
        @Override
        public void modifyText(ModifyEvent evt) {
            updateLaunchConfigurationDialog();
        }
    };

    private final SelectionListener selectModelListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            // Without a default project, no dialog opens and nothing, including validation, runs.
            IProject project = ProjectHelperExam.getDefaultEXAMProject();
            if (project == null) {
                return;
            }

            // The tree offers five kinds, but TestrunObjectSelectionValidator accepts only suites
            // and campaigns, so choosing any of the other three kinds is rejected.
            Set<ElementKind> filter = EnumSet.of(
                    ElementKind.TEST_LOGIC, ElementKind.LIBRARY,
                    ElementKind.PACKAGE, ElementKind.TEST_CAMPAIGN,
                    ElementKind.TEST_SUITE);
            ElementTreeSelectionDialog dlg = //
            DialogFactory.createElementTreeSelectionDialog(getShell(),
                    new TestrunObjectSelectionValidator(), filter, false, null);
            dlg.setExcludeProjectIfUnambiguous(true);
            dlg.setTitle("Select Target");

            // A stored id is handed to the dialog as its initial selection inside a newly created
            // element that carries only that id.
            String myTypedId = TargetConfigurationTab.this.id;
            if (myTypedId != null && !myTypedId.isEmpty()) {
                ModelElementTO elem = BrowserFactoryImpl.eINSTANCE
                        .createPackageBrowserTO();
                elem.setId(TargetConfigurationTab.this.id);
                dlg.setInitialSelection(elem);
            }

            dlg.open();
            // With no result the text and id keep their old values, but validation and the dialog
            // refresh still run.
            Object result = dlg.getFirstResult();
            if (result != null) {
                ModelElementTO entity = (ModelElementTO) result;

                modelElementText.setText(entity.getName().getDisplayText());
                // The display name becomes TargetFullname and this id becomes TargetTypedId in
                // performApply; both are set together here so they stay paired.
                TargetConfigurationTab.this.id = entity.getId();
            }

            validateTarget();
            updateLaunchConfigurationDialog();
        }
    };

    /**
     * Rejects a null or empty selection, and rejects the whole selection if any element is neither
     * a TestSuiteTO nor a TestCampaignTO; for example [suite, package] fails on the second
     * element.
     */
    public static class TestrunObjectSelectionValidator
            implements
            ISelectionStatusValidator {

        @Override
        public IStatus validate(Object[] selection) {

            if (selection == null || selection.length == 0) {
                return new Status(IStatus.ERROR, Activator.getDefault()
                        .getSymbolicName(),
                        "Please select a TestSuite or TestCampaign.");
            }

            for (Object o : selection) {
                boolean good = o instanceof TestSuiteTO
                        || o instanceof TestCampaignTO;
                if (!good) {
                    String msg = "Please select a TestSuite or TestCampaign.";
                    return new Status(IStatus.ERROR, Activator.getDefault()
                            .getSymbolicName(),
                            msg);
                }
            }

            return Status.OK_STATUS;
        }

    }

    /**
     * The target group must be built before the system-configuration group: its final
     * handleTargetSelection call runs while the system-configuration radios are still null, which
     * setExecutionEnabledState guards against.
     */
    @Override
    public void createControl(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        setControl(comp);

        // help context
        RCPTools.setExamHelp(getControl(), this);

        comp.setLayout(new GridLayout(2, false));
        comp.setFont(parent.getFont());

        createTargetGroup(comp);
        createSystemConfigurationGroup(comp);
    }

    private void createTargetGroup(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setLayout(new GridLayout());
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        data.horizontalSpan = 2;
        group.setLayoutData(data);
        group.setText("Launch target");

        Composite inner = new Composite(group, SWT.NONE);
        inner.setLayout(new GridLayout(3, false));
        inner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The three target radios share the parent inner, so SWT keeps exactly one of them
        // selected; "Use open execution file" starts selected.
        radioUseOpen = new Button(inner, SWT.RADIO);

        data = new GridData();
        data.horizontalSpan = 3;
        radioUseOpen.setLayoutData(data);
        radioUseOpen.setText("Use open execution file");
        radioUseOpen.setSelection(true);

        // One listener for all three radios; handleTargetSelection reads the current radio states,
        // so running it for both the button losing and the button gaining selection gives the same
        // result.
        SelectionAdapter checkBoxSelectionListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleTargetSelection();
            }
        };
        radioUseOpen.addSelectionListener(checkBoxSelectionListener);

        radioUseFile = new Button(inner, SWT.RADIO);
        radioUseFile.setLayoutData(new GridData());
        radioUseFile.setText("Use execution file: ");
        radioUseFile.setSelection(false);
        radioUseFile.addSelectionListener(checkBoxSelectionListener);

        executionFileText = new Text(inner, SWT.BORDER);
        executionFileText
                .setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        executionFileText.addModifyListener(fBasicModifyListener);
        // Any change of the path, whether typed, picked with Browse or set by initializeFrom,
        // empties sysConfigString and the list, because the Select... wizard builds its choices
        // from this path.
        executionFileText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                updateSysConfig("");
            }
        });

        chooseFileButton = new Button(inner, SWT.NONE);
        chooseFileButton.setText("Browse...");
        chooseFileButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);

                // Only *.xml is offered; a cancelled dialog returns null and the field is left as
                // it was.
                String[] fileFilter = { "*.xml" };
                fileDialog.setFilterExtensions(fileFilter);

                String fileName = fileDialog.open();
                if (fileName != null) {
                    executionFileText.setText(fileName);
                }
            }
        });

        radioUseModel = new Button(inner, SWT.RADIO);
        radioUseModel.setLayoutData(new GridData());
        radioUseModel.setText("Use model element: ");
        radioUseModel.setSelection(false);
        radioUseModel.addSelectionListener(checkBoxSelectionListener);

        modelElementText = new Text(inner, SWT.BORDER);
        modelElementText
                .setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        // Read-only, so only the browse dialog or initializeFrom can set the name, keeping it
        // matched with id.
        modelElementText.setEditable(false);

        chooseModelElementButton = new Button(inner, SWT.NONE);
        chooseModelElementButton.setText("Browse...");
        chooseModelElementButton.addSelectionListener(selectModelListener);

        // Runs once at build time to disable the file and model widgets for the default "open"
        // choice.
        handleTargetSelection();
    }

    /**
     * Open disables both the file and model parts, File enables only the file part, Model enables
     * only the model part; if no radio is selected nothing is toggled, but the dialog is still
     * refreshed.
     */
    protected void handleTargetSelection() {
        if (radioUseOpen.getSelection()) {
            setExecutionEnabledState(false);
            setModelEnabledState(false);
        } else if (radioUseFile.getSelection()) {
            setExecutionEnabledState(true);
            setModelEnabledState(false);
        } else if (radioUseModel.getSelection()) {
            setExecutionEnabledState(false);
            setModelEnabledState(true);
        }
        updateLaunchConfigurationDialog();
    }

    /**
     * Disabling the file part forces the system configuration back to Ask and disables the Select
     * radio, so a default system configuration can only be chosen together with an explicit
     * execution file.
     */
    private void setExecutionEnabledState(boolean enabled) {
        executionFileText.setEnabled(enabled);
        chooseFileButton.setEnabled(enabled);
        // Null until createSystemConfigurationGroup has run, which happens after the first call
        // from createTargetGroup.
        if (!enabled && radioSysConfigAsk != null) {
            // select ask as enabled
            radioSysConfigAsk.setSelection(true);
            radioSysConfigSelect.setSelection(false);
            handleSysConfigSelection();
        }
        if (radioSysConfigAsk != null) {
            radioSysConfigSelect.setEnabled(enabled);
        }
    }

    /**
     * Toggles only the model widgets; the stored id is kept even while they are disabled.
     */
    private void setModelEnabledState(boolean enabled) {
        modelElementText.setEnabled(enabled);
        chooseModelElementButton.setEnabled(enabled);
    }

    /**
     * Open always passes; File needs a non-blank path to an existing file; Model needs non-blank
     * display text, and id itself is not checked. Failures set an error message, which only
     * isValid clears beforehand.
     */
    protected boolean validateTarget() {
        if (radioUseOpen.getSelection()) {
            return true;
        }

        if (radioUseFile.getSelection()) {
            String filename = executionFileText.getText();
            if (filename == null || filename.trim().isEmpty()) {
                setErrorMessage("Selected execution file location is not valid.");
                return false;
            }
            // A relative path such as "run.xml" is resolved against the process working directory,
            // so its existence depends on where the client was started.
            File file = new File(filename);
            if (!file.exists()) {
                setErrorMessage("Selected execution file location is not valid.");
                return false;
            }
        } else if (radioUseModel.getSelection()) {
            String modelelement = modelElementText.getText();
            if (modelelement == null || modelelement.trim().isEmpty()) {
                setErrorMessage("Selected model element is not valid.");
                return false;
            }
        }

        return true;
    }

    /**
     * The options group is placed inside this group's inner composite and spans both of its
     * columns.
     */
    private void createSystemConfigurationGroup(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setLayout(new GridLayout());
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.horizontalSpan = 2;
        group.setLayoutData(data);
        group.setText("Default SystemConfiguration");

        Composite inner = new Composite(group, SWT.NONE);
        inner.setLayout(new GridLayout(2, false));
        inner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        radioSysConfigAsk = new Button(inner, SWT.RADIO);

        data = new GridData();
        data.horizontalSpan = 2;
        radioSysConfigAsk.setLayoutData(data);
        radioSysConfigAsk.setText("Ask before starting the testrun");
        radioSysConfigAsk.setSelection(true);

        SelectionAdapter checkBoxSelectionListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleSysConfigSelection();
            }
        };
        radioSysConfigAsk.addSelectionListener(checkBoxSelectionListener);

        radioSysConfigSelect = new Button(inner, SWT.RADIO);

        data = new GridData();
        data.horizontalSpan = 2;
        radioSysConfigSelect.setLayoutData(data);
        radioSysConfigSelect.setText("Use configuration:");
        radioSysConfigSelect.setSelection(false);
        radioSysConfigSelect.addSelectionListener(checkBoxSelectionListener);

        // SWT.SINGLE list used only for display; nothing reads its selection.
        sysConfigListViewer = new List(inner, SWT.BORDER | SWT.SINGLE);
        sysConfigListViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                true));

        chooseSysConfigButton = new Button(inner, SWT.NONE);
        chooseSysConfigButton.setText("Select...");
        chooseSysConfigButton
                .setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
        chooseSysConfigButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The wizard receives the current path text; the Select radio that enables this
                // button can only be active while the file target is chosen.
                SelectSysConfigWizard wizard = new SelectSysConfigWizard(
                        executionFileText.getText());

                WizardDialog wizardDialog = new WizardDialog(getShell(),
                        wizard);
                wizardDialog.setHelpAvailable(true);

                // Cancel leaves both sysConfigString and the list unchanged.
                int status = wizardDialog.open();
                if (status == Window.OK) {
                    String config = wizard.getSystemConfiguration();

                    // Replaces both sysConfigString and the list, so the previous choice is
                    // discarded rather than merged.
                    updateSysConfig(config);
                    updateLaunchConfigurationDialog();
                }
            }
        });

        createOptionsGroup(inner);

        handleSysConfigSelection();
    }

    /**
     * Every option input follows the Select radio; the plain labels for log level, report prefix
     * and runs are never disabled.
     */
    protected void handleSysConfigSelection() {
        boolean enabled = radioSysConfigSelect.getSelection();
        sysConfigListViewer.setEnabled(enabled);
        chooseSysConfigButton.setEnabled(enabled);

        logLevelTestCtrlLabel.setEnabled(enabled);
        logLevelTestCtrlCombo.setEnabled(enabled);
        logLevelTestLogicLabel.setEnabled(enabled);
        logLevelTestLogicCombo.setEnabled(enabled);
        logLevelLibCtrlLabel.setEnabled(enabled);
        logLevelLibCtrlCombo.setEnabled(enabled);

        reportPrefixText.setEnabled(enabled);
        campaignRunsSpinner.setEnabled(enabled);
        updateLaunchConfigurationDialog();
    }

    /**
     * Returns true in every case; a selected but empty list only produces a warning through
     * setMessage, so it never blocks the launch.
     */
    private boolean validateSysConfig() {
        if (radioSysConfigSelect.getSelection()
                && sysConfigListViewer.getItemCount() == 0) {
            setMessage("No SystemConfiguration selected!");
            // selected but list is empty -> warning only
        }
        return true;
    }

    /**
     * Each log-level combo is read-only, lists LogLevelEnum.getValues() and preselects INFO by its
     * enum ordinal.
     */
    private void createOptionsGroup(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setLayout(new GridLayout());
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        data.horizontalSpan = 2;
        group.setLayoutData(data);
        group.setText("Options");

        Composite inner = new Composite(group, SWT.NONE);
        inner.setLayout(new GridLayout(2, false));
        inner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        logLevelLabel = new Label(inner, SWT.NONE);
        logLevelLabel
                .setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, true, false, 2, 1));
        logLevelLabel.setText("Log-Level");

        logLevelTestCtrlLabel = new CLabel(inner, SWT.NONE);
        logLevelTestCtrlLabel.setText("TEST_CTRL");
        logLevelTestCtrlLabel.setImage(getImage("icons/TEST_CTRL_FILTER_icon_16x16.png"));
        logLevelTestCtrlCombo = new Combo(inner, SWT.READ_ONLY);
        logLevelTestCtrlCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
                false, false));
        // The combo index chosen is LogLevelEnum's ordinal, so getValues() must list the levels in
        // declaration order for the shown text to be the intended level.
        logLevelTestCtrlCombo.setItems(LogLevelEnum.getValues());
        logLevelTestCtrlCombo
                .select(LogLevelEnum.valueOf("INFO").ordinal());
        logLevelTestCtrlCombo.addModifyListener(fBasicModifyListener);

        logLevelTestLogicLabel = new CLabel(inner, SWT.NONE);
        logLevelTestLogicLabel.setText("TEST_LOGIC");
        logLevelTestLogicLabel.setImage(getImage("icons/TEST_LOGIC_FILTER_icon_16x16.png"));
        logLevelTestLogicCombo = new Combo(inner, SWT.READ_ONLY);
        logLevelTestLogicCombo.setLayoutData(new GridData(SWT.LEFT,
                SWT.CENTER, false, false));
        logLevelTestLogicCombo.setItems(LogLevelEnum.getValues());
        logLevelTestLogicCombo
                .select(LogLevelEnum.valueOf("INFO").ordinal());
        logLevelTestLogicCombo.addModifyListener(fBasicModifyListener);

        logLevelLibCtrlLabel = new CLabel(inner, SWT.NONE);
        logLevelLibCtrlLabel.setText("LIB_CTRL");
        logLevelLibCtrlLabel.setImage(getImage("icons/LIB_CTRL_FILTER_icon_16x16.png"));
        logLevelLibCtrlCombo = new Combo(inner, SWT.READ_ONLY);
        logLevelLibCtrlCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
                false, false));
        logLevelLibCtrlCombo.setItems(LogLevelEnum.getValues());
        logLevelLibCtrlCombo
                .select(LogLevelEnum.valueOf("INFO").ordinal());
        logLevelLibCtrlCombo.addModifyListener(fBasicModifyListener);

        reportPrefixLabel = new Label(inner, SWT.NONE);
        reportPrefixLabel.setText("Report Prefix");
        reportPrefixLabel.setLayoutData(new GridData());

        reportPrefixText = new Text(inner, SWT.BORDER);
        reportPrefixText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
                false));
        reportPrefixText.setText("");
        reportPrefixText.addModifyListener(fBasicModifyListener);

        campaignRunsLabel = new Label(inner, SWT.NONE);
        campaignRunsLabel.setText("Runs");
        // Runs are limited to 1 through 10000.
        campaignRunsSpinner = new Spinner(inner, SWT.BORDER);
        campaignRunsSpinner.setMaximum(10000);
        campaignRunsSpinner.setMinimum(1);
        campaignRunsSpinner.addModifyListener(fBasicModifyListener);
    }

    /**
     * Two checks in order: the text must contain none of the nine characters listed in the error
     * message, and then the whole text must match the regular expression stored under
     * ReportPrefixPreference. For example "run:1" fails the first check; with a stored pattern
     * "[A-Z]+", "AB" passes and "AB1" fails because matches() needs a match of the entire text.
     */
    private boolean validateReportPrefix() {
        String prefix = reportPrefixText.getText();
        // Runs whatever system-configuration radio is selected, so it checks the text even while
        // the field is disabled.
        if (prefix.contains("\\")
                || prefix.contains("/")
                || prefix.contains("*")
                || prefix.contains("\"")
                || prefix.contains("?")
                || prefix.contains("<")
                || prefix.contains(">")
                || prefix.contains(":")
                || prefix.contains("|")) {
            setErrorMessage("Following characters not allowed in Report Prefix: \\/\"?*:<>|");
            return false;
        }

        String regexp = Activator.getDefault().getPreferenceStore()
                .getString("ReportPrefixPreference");
        Pattern pattern = Pattern.compile(regexp);
        Matcher matcher = pattern.matcher(reportPrefixText.getText());
        if (!matcher.matches()) {
            setErrorMessage("The Report Prefix does not match the specified pattern: " + regexp);
            return false;
        }

        return true;
    }

    @Override
    public String getName() {
        return "Testrun configuration";
    }

    @Override
    public Image getImage() {
        // A new descriptor for the plug-in's launch icon is built on each call.
        return ImageHelper.getImage(new ExamImageDescriptor("de.vw.exam.client.execution.testrunner", "icons/obj16/launch.gif"));
    }

    /**
     * The key is a path inside the plug-in, such as "icons/TEST_CTRL_FILTER_icon_16x16.png", and
     * is resolved by Activator.
     */
    protected Image getImage(String key) {
        return Activator.getImage(key);
    }

    /**
     * Missing attributes fall back to the open target and Ask; an unknown target value leaves the
     * radios as they are. The target is restored before the system configuration, because setting
     * the file text clears sysConfigString through its modify listener, and restoring it
     * afterwards keeps the saved value.
     */
    public void initializeFrom(ILaunchConfiguration configuration) {
        try {
            String target = configuration.getAttribute("LaunchTarget", "TargetUseOpen");
            if (target.equals("TargetUseOpen")) {
                radioUseOpen.setSelection(true);
                radioUseFile.setSelection(false);
                radioUseModel.setSelection(false);
            } else if (target.equals("TargetUseFile")) {
                radioUseOpen.setSelection(false);
                radioUseFile.setSelection(true);
                radioUseModel.setSelection(false);
                executionFileText.setText(configuration.getAttribute("TargetExecutionFile", ""));
            } else if (target.equals("TargetUseFromModel")) {
                radioUseOpen.setSelection(false);
                radioUseFile.setSelection(false);
                radioUseModel.setSelection(true);
                modelElementText.setText(configuration.getAttribute("TargetFullname", ""));
                id = configuration.getAttribute("TargetTypedId", "");
            }

            String sysConfig = configuration.getAttribute("LaunchSysConfig", "SysConfigAsk");
            // The Ask branch leaves the list, combos, prefix and runs with whatever values they
            // already hold.
            if (sysConfig.equals("SysConfigAsk")) {
                radioSysConfigAsk.setSelection(true);
                radioSysConfigSelect.setSelection(false);
            } else if (sysConfig.equals("SysConfigUseSelected")) {
                radioSysConfigAsk.setSelection(false);
                radioSysConfigSelect.setSelection(true);

                updateSysConfig(configuration.getAttribute("SysConfigSelection", ""));
                logLevelTestCtrlCombo.select(LogLevelEnum.valueOf(
                        configuration.getAttribute(
                                "LoglevelTestCtrl",
                                LogLevelEnum.INFO.toString())).ordinal());
                logLevelTestLogicCombo.select(LogLevelEnum.valueOf(
                        configuration.getAttribute(
                                "LoglevelTestLogic",
                                LogLevelEnum.INFO.toString())).ordinal());
                logLevelLibCtrlCombo.select(LogLevelEnum.valueOf(
                        configuration.getAttribute(
                                "LoglevelLibCtrl",
                                LogLevelEnum.INFO.toString())).ordinal());

                reportPrefixText.setText(configuration.getAttribute(
                        "ReportPrefix", ""));

                campaignRunsSpinner.setSelection(configuration.getAttribute(
                        "Runs", 1));
            }

        } catch (CoreException e) {
            // Widgets set before the failing read keep their new values, and the two handle calls
            // below still run.
            Log.logger(this).error("Could not initialize Testrun tab", e);
        }

        // Runs after both radio pairs are set; a saved SysConfigUseSelected with a non-file target
        // is therefore shown as Ask, because disabling the file part forces Ask.
        handleTargetSelection();
        handleSysConfigSelection();
    }

    /**
     * Only the active target and system-configuration choices get real values; the attributes of
     * inactive choices are written as null.
     */
    public void performApply(ILaunchConfigurationWorkingCopy c) {
        if (radioUseOpen.getSelection()) {
            c.setAttribute("LaunchTarget", "TargetUseOpen");
            c.setAttribute("TargetExecutionFile", (String) null);
            c.setAttribute("TargetFullname", (String) null);
            c.setAttribute("TargetTypedId", (String) null);
        } else if (radioUseFile.getSelection()) {
            c.setAttribute("LaunchTarget", "TargetUseFile");
            c.setAttribute("TargetExecutionFile", executionFileText.getText());
            c.setAttribute("TargetFullname", (String) null);
            c.setAttribute("TargetTypedId", (String) null);
        } else if (radioUseModel.getSelection()) {
            c.setAttribute("LaunchTarget", "TargetUseFromModel");
            c.setAttribute("TargetExecutionFile", (String) null);
            c.setAttribute("TargetFullname", modelElementText.getText());
            c.setAttribute("TargetTypedId", id);
        }

        if (radioSysConfigAsk.getSelection()) {
            c.setAttribute("LaunchSysConfig", "SysConfigAsk");
            c.setAttribute("SysConfigSelection", (String) null);
            c.setAttribute("LoglevelTestCtrl", (String) null);
            c.setAttribute("LoglevelTestLogic", (String) null);
            c.setAttribute("LoglevelLibCtrl", (String) null);
            c.setAttribute("ReportPrefix", (String) null);
            c.setAttribute("Runs", (String) null);
        } else if (radioSysConfigSelect.getSelection()) {
            c.setAttribute("LaunchSysConfig", "SysConfigUseSelected");
            // The raw sysConfigString is stored, including tab-prefixed entries that the list
            // hides, so initializeFrom can rebuild the same list.
            c.setAttribute("SysConfigSelection", sysConfigString);
            // The text must be a LogLevelEnum constant name for valueOf to succeed; the round trip
            // stores the name through toString().
            c.setAttribute("LoglevelTestCtrl", LogLevelEnum.valueOf(logLevelTestCtrlCombo.getText()).toString());
            c.setAttribute("LoglevelTestLogic", LogLevelEnum.valueOf(logLevelTestLogicCombo.getText()).toString());
            c.setAttribute("LoglevelLibCtrl", LogLevelEnum.valueOf(logLevelLibCtrlCombo.getText()).toString());
            c.setAttribute("ReportPrefix", reportPrefixText.getText());
            c.setAttribute("Runs", campaignRunsSpinner.getSelection());
        }
    }

    /**
     * Clears the message and the error first, then checks the system configuration (warning only),
     * the report prefix and the target, and stops at the first failure; with both a bad prefix and
     * a missing file only the prefix error is shown.
     */
    @Override
    public boolean isValid(ILaunchConfiguration config) {
        setMessage(null);
        setErrorMessage(null);

        if (!validateSysConfig()) {
            return false;
        }

        if (!validateReportPrefix()) {
            return false;
        }

        if (!validateTarget()) {
            return false;
        }

        return true;
    }

    /**
     * Only the target blocks saving; an invalid report prefix still allows the configuration to be
     * saved.
     */
    @Override
    public boolean canSave() {
        if (!validateTarget()) {
            return false;
        }
        return true;
    }

    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy c) {
        c.setAttribute("LaunchTarget", "TargetUseOpen");

        // The String-typed null selects the String overload of setAttribute; a bare null literal
        // would match several overloads. The (String) casts in performApply serve the same
        // purpose.
        String ns = null;
        c.setAttribute("TargetExecutionFile", ns);
        c.setAttribute("TargetFullname", ns);
        c.setAttribute("TargetTypedId", ns);

        c.setAttribute("LaunchSysConfig", "SysConfigAsk");
        c.setAttribute("SysConfigSelection", ns);
        c.setAttribute("LoglevelTestCtrl", LogLevelEnum.INFO.toString());
        c.setAttribute("LoglevelTestLogic", LogLevelEnum.INFO.toString());
        c.setAttribute("LoglevelLibCtrl", LogLevelEnum.INFO.toString());
        c.setAttribute("ReportPrefix", "");
        c.setAttribute("Runs", 1);
    }

    /**
     * Splits on ";", skips blank entries and those starting with a tab, splits each remaining
     * entry on single spaces and keeps the second token only when there are exactly two. For
     * example "cfgA MainBench;\tp=1;cfgB Other Bench" shows only "MainBench": the tab entry is
     * skipped and the last entry has three tokens. sysConfig must not be null.
     */
    protected void updateSysConfig(String sysConfig) {
        sysConfigString = sysConfig;
        String[] systemConfigurations = sysConfig.split(";");
        // we need a list to remove invalid entries
        ArrayList<String> scList = new ArrayList<String>();
        for (String s : systemConfigurations) {
            // hide all "params" with tabstop
            if (!s.trim().isEmpty() && !s.startsWith("\t")) {
                String[] splitted = s.split(" ");
                // An entry with a leading space or a doubled space gains an empty token, so it has
                // more than two tokens and is dropped.
                if (splitted.length == 2) {
                    scList.add(splitted[1]);
                }
            }
        }
        sysConfigListViewer.setItems(scList.toArray(new String[scList.size()]));
    }

}
