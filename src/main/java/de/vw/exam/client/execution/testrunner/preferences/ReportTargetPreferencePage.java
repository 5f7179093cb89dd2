/*
 * Builds and runs the preference page that chooses where test reports go: a local folder with
 * optional XML output, a database report project with optional PDF export, and a ReportService
 * target. The page is created by createContents, which builds the three groups, loads the stored
 * values through getData and validates them with checkData. Each checkbox listener enables or
 * disables its dependent widgets through the update methods and then calls checkData, which sets
 * the page's valid flag and its error or warning message. The ReportService target is kept apart
 * from the XML and database targets: turning one on turns the other off. performOk writes every
 * widget value back to the store, and performDefaults reloads the store's defaults into the
 * widgets.
 */
package de.vw.exam.client.execution.testrunner.preferences;

import de.vw.exam.client.execution.testrunner.api.util.RegExpValidator;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.report.datamodel.project.IReportProject;
import de.vw.exam.client.report.datamodel.project.ProjectHelper;
import de.vw.exam.client.report.manager.api.export.pdf.IReportDesignFile;
import de.vw.exam.client.report.manager.export.pdf.ExportPDFReportFileProvider;
import de.vw.exam.client.reportservice.api.CommunicationException;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.client.reportservice.api.ReportServicePreferences;
import de.vw.exam.client.utilities.rpc.security.AuthenticationException;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.reportservice.common.to.ProjectTO;

import java.io.File;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.WorkbenchLabelProvider;

@SuppressWarnings("restriction")
public class ReportTargetPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    /**
     * Shared encoder that checkData uses to test whether the basic report path can be written in
     * US-ASCII.
     */
    private static final CharsetEncoder ASCII_ENCODER = StandardCharsets.US_ASCII.newEncoder(); // NOSONAR

    /**
     * The control of the preference page.
     */
    protected Composite parentComposite = null;

    /**
     * The main composite of the preference page.
     */
    private Composite composite = null;

    /**
     * Master switch of the local group; updateLocal uses its state to enable or disable the path,
     * flat, prefix, deletion and XML widgets.
     */
    protected Button localReportCheckBox = null;

    /**
     * The path where the reports are stored.
     */
    protected Text reportPathText = null;

    private Label reportPathLabel;

    /**
     * The button for editing the path of the report.
     */
    private Button reportPathButton = null;

    /**
     * Saved as the flat report preference; it has no listener, so it never changes other widgets
     * or triggers validation.
     */
    private Button flatReportCheckbox = null;

    /**
     * Gates timeUntilDeletionText through updateDeletion.
     */
    protected Button deletionCheckbox = null;

    /**
     * Number of days before old reports are deleted; doCheckInteger accepts only whole numbers
     * greater than zero.
     */
    protected Text timeUntilDeletionText;

    /**
     * Holds the report prefix, which checkData requires to pass RegExpValidator.validate.
     */
    protected Text reportPrefixText;

    private Label reportPrefixLabel;

    /**
     * The "Edit..." button that opens the RegExpValidator dialog on the current prefix.
     */
    private Button validateReportPrefix;

    /**
     * Turns the XML target on or off; selecting it also turns off the ReportService target through
     * oldTargetSwitched.
     */
    protected Button xmlReportCheckBox = null;

    private Label stylesheetLabel = null;

    /**
     * The path where the stylesheet is stored.
     */
    protected Text stylesheetText = null;

    /**
     * The button for editing the location of the stylesheet.
     */
    private Button stylesheetButton = null;

    /**
     * Turns the database target on or off; when checked, checkData requires projectLabel to name
     * an existing report project.
     */
    protected Button databaseReportCheckBox = null;

    protected Label databaseLabel;

    /**
     * Shows the chosen report project; its text is also the name that performOk saves and that
     * getData and checkData resolve through ProjectHelper.
     */
    protected CLabel projectLabel;

    protected Button selectDatabaseButton;

    /**
     * The composite for the report target preferences.
     */
    private Composite reportTargetComposite;

    private IWorkbench workbench;

    private Button pdfReportCheckBox;

    private Label templateLabel;

    /**
     * Lists the names of the design files loaded by the provider, in the same order as
     * designFiles.
     */
    protected Combo templateCombo;

    private Label filterLabel;

    /**
     * First entry is an empty string meaning "no filter", followed by the provider's filter names.
     */
    protected Combo filterCombo;

    protected Button filterBrowseButton;

    private Label reportViewLabel;

    /**
     * First entry is an empty string, followed by the provider's view names.
     */
    protected Combo reportViewCombo;

    protected Button measureImagesCheckBox;

    /**
     * Filter names most recently read from the provider by fillFilterList.
     */
    protected List<String> filterList;

    /**
     * Supplies design files, filters and views for the PDF widgets; created in the constructor
     * because createContents needs it while building the database group.
     */
    protected ExportPDFReportFileProvider provider;

    private List<IReportDesignFile> designFiles;

    /**
     * Turns the ReportService target on or off; selecting it clears the XML and database targets
     * through newTargetSwitched.
     */
    protected Button reportServiceTargetCheckbox = null;

    private Label configurationHintLabel;

    private Label selectProjectLabel;

    private Text selectProjectText;

    private Button selectProjectButton;

    /**
     * Saved as the ReportService local storage flag; enabled only while the ReportService target
     * is active.
     */
    protected Button localStorageCheckbox;

    /**
     * Id of the default main project for the ReportService target; a negative value means none is
     * chosen, so the text field stays empty and checkData warns.
     */
    private long projectId = -1;

    /**
     * Name shown next to projectId; set together with it from the selection dialog, the store or
     * the defaults.
     */
    private String projectName = "";

    /**
     * Constructor.
     */
    public ReportTargetPreferencePage() {// NOSONAR
        // Uses the plugin activator's store so getData, performOk and performDefaults all read and
        // write the same preferences.
        super();
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
        setDescription("Preferences for the EXAM report target."); // NOSONAR
        // Must exist before createContents runs, since the template, filter and view widgets are
        // filled from it while they are built.
        provider = new ExportPDFReportFileProvider(Log.logger(this));
    }

    @Override
    protected Control createContents(Composite parent) {
        GridLayout myrowLayout;

        // Kept so the prefix dialog can open on the parent's shell.
        this.parentComposite = parent;

        // One-column container that stacks the three groups; it is returned as the page's control.
        this.reportTargetComposite = new Composite(this.parentComposite, SWT.NONE);
        this.reportTargetComposite.setLayout(new GridLayout());
        this.composite = new Composite(reportTargetComposite, SWT.NONE); // NOSONAR
        myrowLayout = new GridLayout(3, false);

        this.composite.setLayout(myrowLayout);
        this.composite.setLayoutData(new GridData(GridData.FILL, GridData.VERTICAL_ALIGN_BEGINNING, true, false));

        // The three groups must all exist before getData runs, because getData writes to widgets
        // in each of them.
        createLocalReportGroup();
        createDatabaseReportGroup();
        createReportServiceGroup(reportTargetComposite);

        // Loads the stored values and sets the enabled state of every widget; it ends with
        // checkData, so the page opens already validated.
        getData();

        // Uses the workbench stored by init, so init has to run before createContents.
        RCPTools.setExamHelp(workbench, getControl(), this);
        return this.reportTargetComposite;
    }

    /**
     * Helper method to create the GUI for the local options.
     */
    private void createLocalReportGroup() {
        // Three-column grid: label, field and button per row, with checkboxes spanning all three
        // columns.
        Group localReportGroup = new Group(reportTargetComposite, SWT.NONE);
        localReportGroup.setLayoutData(new GridData(GridData.FILL, GridData.VERTICAL_ALIGN_BEGINNING, true, false));
        localReportGroup.setLayout(new GridLayout(3, false));
        localReportGroup.setText("Local report target");

        this.localReportCheckBox = new Button(localReportGroup, SWT.CHECK);
        this.localReportCheckBox.setText("Activate local report"); // NOSONAR
        this.localReportCheckBox.setLayoutData(new GridData(SWT.FILL, GridData.VERTICAL_ALIGN_BEGINNING, true, false, 3,
                1));
        // Toggling the local target re-enables or disables its widgets and revalidates at once.
        this.localReportCheckBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateLocal(ReportTargetPreferencePage.this.localReportCheckBox.getSelection());
                checkData();
            }
        });

        creatReportPathPart(localReportGroup);

        this.flatReportCheckbox = new Button(localReportGroup, SWT.CHECK);
        this.flatReportCheckbox.setText("Flat report");
        this.flatReportCheckbox.setLayoutData(
                new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

        createPrefixPart(localReportGroup);

        createXmlReportCheckBox(localReportGroup);

        createStylesheetPart(localReportGroup);

        creatDeleteOptionPart(localReportGroup);
    }

    /**
     * Helper method to create the path settings.
     *
     * @param parent
     *            The parent composite.
     */
    private void creatReportPathPart(Composite parent) {
        this.reportPathLabel = new Label(parent, SWT.NONE);
        this.reportPathLabel.setText("Basic report path:");

        this.reportPathText = new Text(parent, SWT.BORDER);
        this.reportPathText.setLayoutData(new GridData(GridData.FILL, GridData.VERTICAL_ALIGN_BEGINNING, true, false));
        // Validates after every key release, so the message follows the typed path.
        this.reportPathText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                checkData();
            }
        });

        this.reportPathButton = new Button(parent, SWT.NONE);
        this.reportPathButton.setText("Browse...");
        this.reportPathButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Opens a directory browser; a null result means the dialog was cancelled, and the
                // field keeps its current text.
                String path = changePressed(reportPathText, true);

                if (path != null) {
                    reportPathText.setText(path);
                }
                checkData();
            }
        });
    }

    /**
     * Helper method to create the delete option part.
     *
     * @param parent
     *            Parent composite.
     */
    private void creatDeleteOptionPart(Composite parent) {
        this.deletionCheckbox = new Button(parent, SWT.CHECK);
        this.deletionCheckbox.setText("Time until old reports are deleted [days]:");
        // Spans two columns so the checkbox and the days field share one row of the three-column
        // grid.
        this.deletionCheckbox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        this.deletionCheckbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateDeletion(ReportTargetPreferencePage.this.deletionCheckbox.getSelection());
                checkData();
            }
        });

        this.timeUntilDeletionText = new Text(parent, SWT.BORDER);
        this.timeUntilDeletionText.setLayoutData(new GridData(SWT.FILL, GridData.VERTICAL_ALIGN_BEGINNING, false, false));
        // Starting value until getData replaces it with the stored value.
        this.timeUntilDeletionText.setText("30");
        this.timeUntilDeletionText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                checkData();
            }
        });
    }

    /**
     * Helper method for the creation of the widgets for the prefix part.
     *
     * @param parent
     *            The parent composite.
     */
    private void createPrefixPart(Composite parent) {
        this.reportPrefixLabel = new Label(parent, SWT.NONE);
        this.reportPrefixLabel.setText("Report prefix:");

        this.reportPrefixText = new Text(parent, SWT.BORDER);
        this.reportPrefixText.setLayoutData(new GridData(GridData.FILL, GridData.VERTICAL_ALIGN_BEGINNING, true, false));
        this.reportPrefixText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                checkData();
            }
        });

        this.validateReportPrefix = new Button(parent, SWT.NONE);
        this.validateReportPrefix.setText("Edit...");
        this.validateReportPrefix.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The dialog returns the edited prefix, which replaces the field text before
                // validation.
                RegExpValidator validator = new RegExpValidator();
                ReportTargetPreferencePage.this.reportPrefixText.setText(validator
                        .showValidateDialog(ReportTargetPreferencePage.this.reportPrefixText.getText(),
                                ReportTargetPreferencePage.this.parentComposite.getShell()));
                checkData();
            }
        });
    }

    /** Subroutine for generating the widgets for the XML settings. */
    private void createXmlReportCheckBox(Composite parent) {
        this.xmlReportCheckBox = new Button(parent, SWT.CHECK);
        this.xmlReportCheckBox.setText("Activate XML report");
        this.xmlReportCheckBox.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 3,
                1));
        this.xmlReportCheckBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Enables the stylesheet row, clears a ReportService selection if needed, and then
                // revalidates so the messages match the new state.
                updateXML(ReportTargetPreferencePage.this.xmlReportCheckBox.getSelection());
                oldTargetSwitched();
                checkData();
            }
        });
    }

    /**
     * Helper method for the creation of the widgets for the stylesheet part.
     *
     * @param parent
     *            The parent composite.
     * */
    private void createStylesheetPart(Composite parent) {
        // Wraps the label in its own composite so it fills the first grid column, with the text
        // and button in the next two.
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new GridLayout());

        this.stylesheetLabel = new Label(comp, SWT.NONE);
        this.stylesheetLabel.setText("Stylesheet for XML report:");

        this.stylesheetText = new Text(parent, SWT.BORDER);
        this.stylesheetText.setLayoutData(new GridData(GridData.FILL, GridData.VERTICAL_ALIGN_BEGINNING, true, false));
        this.stylesheetText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                checkData();
            }
        });

        this.stylesheetButton = new Button(parent, SWT.NONE);
        this.stylesheetButton.setText("Browse...");
        this.stylesheetButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Opens a file browser limited to *.xsl files; a null result leaves the field
                // unchanged.
                String path = changePressed(stylesheetText, false);

                if (path != null) {
                    stylesheetText.setText(path);
                }
                checkData();
            }
        });
    }

    /** Creates the GUI for the Database options. */
    private void createDatabaseReportGroup() {
        Group databaseReportGroup = new Group(reportTargetComposite, SWT.NONE);
        databaseReportGroup.setText("Database report target");
        databaseReportGroup.setLayoutData(new GridData(SWT.FILL, GridData.VERTICAL_ALIGN_BEGINNING, true, false));
        databaseReportGroup.setLayout(new GridLayout(3, false));
        this.databaseReportCheckBox = new Button(databaseReportGroup, SWT.CHECK);
        this.databaseReportCheckBox.setText("Activate database report");
        this.databaseReportCheckBox.setLayoutData(new GridData(SWT.FILL, GridData.VERTICAL_ALIGN_BEGINNING, true, false,
                3, 1));
        this.databaseReportCheckBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Updates the database widgets before oldTargetSwitched so that the ReportService
                // widgets are switched off after the database ones are switched on.
                updateDatabase(ReportTargetPreferencePage.this.databaseReportCheckBox.getSelection());
                oldTargetSwitched();
                checkData();
            }
        });

        this.databaseLabel = new Label(databaseReportGroup, SWT.NONE);
        this.databaseLabel.setText("ReportProject: ");
        projectLabel = new CLabel(databaseReportGroup, SWT.BORDER);
        projectLabel.setBackground(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_WHITE));
        projectLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        selectDatabaseButton = new Button(databaseReportGroup, SWT.PUSH);
        selectDatabaseButton.setText("&Select...");
        selectDatabaseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // The dialog changes projectLabel only when the user confirms, and checkData then
                // checks whether the new name resolves to a report project.
                handleSelection();
                checkData();
            }
        });

        // The PDF widgets live in the database group and are enabled only while both the database
        // and PDF checkboxes are set.
        createPdfReportControls(databaseReportGroup);
    }

    /**
     * Pops up a dialog for choosing one project.
     */
    protected void handleSelection() {
        // Lists the projects returned by ProjectHelper.getProjects with workbench labels and
        // icons, and allows only one to be chosen.
        ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), new WorkbenchLabelProvider());
        dialog.setElements(ProjectHelper.getProjects());
        dialog.setMultipleSelection(false);
        dialog.setTitle("Select Report Project");
        int result = dialog.open();
        // On OK the first selected element becomes the label, or the label is cleared when nothing
        // was selected; on cancel the label stays as it was.
        if (result == IDialogConstants.OK_ID) {
            Object[] r = dialog.getResult();
            if (r != null && r.length > 0) {
                fillLabel(r[0], projectLabel);
            } else {
                fillLabel(null, projectLabel);
            }
        }
    }

    /**
     * Creates controls for the pdf report dialog.
     */
    private void createPdfReportControls(Composite parent) {
        // Builds the PDF checkbox and then the template, filter and view rows, each three cells
        // wide so the grid stays aligned.
        createPdfReportCheckBox(parent);
        this.templateLabel = new Label(parent, SWT.NONE);
        this.templateLabel.setText("Report template:");
        templateLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
        createTemplateCombo(parent);
        // Empty filler for the third column, because the template row has no button.
        Label fillTemplateLabel = new Label(parent, SWT.NONE);
        fillTemplateLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));

        this.filterLabel = new Label(parent, SWT.NONE);
        filterLabel.setText("Select filter:");
        filterLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
        filterCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
        // Starts disabled; updateDatabase and updatePDF enable it later.
        filterCombo.setEnabled(false);
        filterCombo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
        // Fills the filter list once while the page is built; the Configure button calls it again
        // after the filter dialog.
        fillFilterList();
        createFilterBrowseButton(parent);

        reportViewLabel = new Label(parent, SWT.NONE);
        reportViewLabel.setText("Select report view:");
        reportViewLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
        createReportViewCombo(parent);
        // Empty filler for the third column of the view row.
        Label fillReportViewLabel = new Label(parent, SWT.NONE);
        fillReportViewLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));

        this.measureImagesCheckBox = new Button(parent, SWT.CHECK);
        this.measureImagesCheckBox.setText("Include measure images in report");
        this.measureImagesCheckBox.setEnabled(false);
        this.measureImagesCheckBox
                .setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
    }

    /** Fills the combox with the names of the provided Filters. */
    protected void fillFilterList() {
        // Reloads the filter names and keeps the previously selected index. For example, with
        // index 2 selected and one filter removed before it, index 2 now shows a different name;
        // with no selection the index is -1 and nothing is selected.
        filterList = provider.getFilters();
        int index = filterCombo.getSelectionIndex();
        filterCombo.removeAll();
        // Index 0 is the blank entry, so a stored empty filter name maps back to index 0 in
        // getData.
        filterCombo.add("");
        for (String filter : filterList) {
            filterCombo.add(filter);
        }
        filterCombo.select(index);
    }

    /**
     * Creates the checkbox where you can set if a pdf report has to be created.
     */
    private void createPdfReportCheckBox(Composite parent) {
        pdfReportCheckBox = new Button(parent, SWT.CHECK);
        pdfReportCheckBox.setText("Automatically create PDF report");
        pdfReportCheckBox
                .setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));
        pdfReportCheckBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Validates first and then calls updateDatabase with the database state, which
                // enables the PDF widgets only when the database target is also checked.
                checkData();
                updateDatabase(databaseReportCheckBox.getSelection());
            }
        });
    }

    /**
     * Subroutine for creating the combo box that contains all designs of the suplied design files.
     */
    private void createTemplateCombo(Composite parent) {
        this.templateCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
        // Loads the design files once; the combo's item order follows this list.
        this.designFiles = provider.loadReportDesignFiles();

        for (IReportDesignFile design : this.designFiles) {
            this.templateCombo.add(design.getName());
        }
        // Starts disabled until updateDatabase and updatePDF apply the stored checkbox states.
        this.templateCombo.setEnabled(false);

        this.templateCombo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
    }

    /** Subroutine for creating the browse button for the filters. */
    private void createFilterBrowseButton(Composite parent) {
        this.filterBrowseButton = new Button(parent, SWT.PUSH);
        this.filterBrowseButton.setText("Configure...");
        this.filterBrowseButton.setEnabled(false);
        this.filterBrowseButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
        this.filterBrowseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The filter dialog may add or remove filters, so the combo is rebuilt right after
                // it closes.
                provider.showFilterDialog(getShell());
                fillFilterList();
            }
        });
    }

    /** Subroutine for creating the combo for the view selection for PDF export. */
    private void createReportViewCombo(Composite parent) {
        this.reportViewCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
        this.reportViewCombo.setEnabled(false);
        this.reportViewCombo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
        // The blank first entry lets an empty stored view name select index 0.
        this.reportViewCombo.add("");
        List<String> views = provider.getViews();
        for (String view : views) {
            this.reportViewCombo.add(view);
        }

    }

    /**
     * Creates the widgets for the activation option of the ReportService target.
     *
     * @param parent
     *            The parent composite.
     */
    private void createReportServiceGroup(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setText("ReportService report target");
        group.setLayoutData(new GridData(SWT.FILL, GridData.VERTICAL_ALIGN_BEGINNING, true, false));
        group.setLayout(new GridLayout(3, false));

        this.reportServiceTargetCheckbox = new Button(group, SWT.CHECK);
        this.reportServiceTargetCheckbox.setText("Activate ReportService target");
        this.reportServiceTargetCheckbox.setLayoutData(new GridData(SWT.FILL, GridData.VERTICAL_ALIGN_BEGINNING, true,
                false, 3, 1));
        this.reportServiceTargetCheckbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Switches the ReportService widgets, clears the XML and database targets, and
                // then revalidates, since checkReportServiceSettings applies only while this box
                // is checked.
                updateReportService(reportServiceTargetCheckbox.getSelection());
                newTargetSwitched();
                checkData();
            }
        });

        this.configurationHintLabel = new Label(group, SWT.NONE);
        this.configurationHintLabel.setText("Please make sure to configure the ReportService connection: "
                + "EXAM->ReportService");
        this.configurationHintLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3,
                1));

        this.selectProjectLabel = new Label(group, SWT.NONE);
        this.selectProjectLabel.setText("Default Main Project: ");
        // Read-only: the project can be changed only through the Select button, which keeps
        // projectId and projectName consistent.
        this.selectProjectText = new Text(group, SWT.BORDER | SWT.READ_ONLY);
        this.selectProjectText.setBackground(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_WHITE));
        selectProjectText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        this.selectProjectButton = new Button(group, SWT.PUSH);
        this.selectProjectButton.setText("&Select...");
        this.selectProjectButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                handleProjectSelection();
                checkData();
            }
        });

        createLocalStorageCheckBox(group);
    }

    /**
     * Shows a dialog for choosing the default main project.
     */
    protected void handleProjectSelection() {
        // A null result from the selector means nothing was chosen, so the previous id and name
        // stay as they are.
        MainProjectSelector sel = new MainProjectSelector(getShell());
        try {
            ProjectTO project = sel.select();
            if (project != null) {
                projectId = project.getId();
                projectName = project.getName();
                updateProjectLabel();
                checkData();
            }
        } catch (CommunicationException | AuthenticationException | CoreException | ReportServiceException e) {
            Log.logger(this).error("Unable to display Projects. " + e.getMessage(), e);
        }
    }

    /**
     * Refreshes the project label.
     */
    private void updateProjectLabel() {
        // A negative id means no project, which is shown as an empty field; otherwise the text
        // reads, for example, "42 (Main)".
        if (projectId < 0) {
            this.selectProjectText.setText("");
        } else {
            this.selectProjectText.setText(projectId + " (" + projectName + ")");
        }
    }

    /**
     * Creates the checkbox to activate the local fs storage.
     */
    private void createLocalStorageCheckBox(Composite parent) {
        this.localStorageCheckbox = new Button(parent, SWT.CHECK);
        this.localStorageCheckbox.setText("Activate Local Storage to prevent data loss "
                + "in case of network errors (recommended)");
        this.localStorageCheckbox.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true,
                false, 3, 1));
        this.localStorageCheckbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Validates and then re-applies the ReportService enable state from its checkbox.
                checkData();
                updateReportService(reportServiceTargetCheckbox.getSelection());
            }
        });
    }

    /**
     * Enables or disables the widgets of the ReportService target.
     *
     * @param targetState
     *            Is this target active or not?
     */
    protected void updateReportService(boolean targetState) {
        // Toggles the ReportService widgets together; the checkbox itself always stays enabled.
        this.configurationHintLabel.setEnabled(targetState);
        this.selectProjectLabel.setEnabled(targetState);
        this.selectProjectButton.setEnabled(targetState);
        this.selectProjectText.setEnabled(targetState);
        this.localStorageCheckbox.setEnabled(targetState);
    }

    /** Puts the name and image of the project into the CLabel label. */
    protected void fillLabel(Object project, CLabel label) {
        // A null project clears both text and image, for example when getReportProjectNamed finds
        // no project for a stored name.
        if (project != null) {
            // Looks up a workbench adapter for the project through the platform adapter manager,
            // which supplies the label and icon.
            IWorkbenchAdapter adapter = (IWorkbenchAdapter) Platform.getAdapterManager().loadAdapter(project,
                    IWorkbenchAdapter.class.getName());
            if (adapter != null) {
                label.setText(adapter.getLabel(project));
                label.setImage(ImageHelper.getImage(adapter.getImageDescriptor(project)));
            } else {
                // Without an adapter the label shows a placeholder text, and that text is what
                // performOk would save as the report project name.
                label.setText("<Project without adapter>");
                label.setImage(null);
            }
        } else {
            label.setText("");
            label.setImage(null);
        }
    }

    /**
     * Sets the values of the preference page elements.
     */
    private void getData() {
        // Reads each preference into its widget; the enable updates come afterwards, so they see
        // the loaded checkbox states.
        IPreferenceStore s = getPreferenceStore();
        reportPathText.setText(s.getString("ReportPathPreference"));
        flatReportCheckbox.setSelection(s.getBoolean("FlatReportPreference"));
        deletionCheckbox.setSelection(s.getBoolean("ReportDeletionPreference"));
        updateDeletion(deletionCheckbox.getSelection());
        timeUntilDeletionText
                .setText(s.getString("TimeUntilDeletionPreference"));
        reportPrefixText.setText(s.getString("ReportPrefixPreference"));
        stylesheetText.setText(s.getString("ReportStylesheetPreference"));
        pdfReportCheckBox.setSelection(s.getBoolean("PDFActivePreference"));
        // indexOf returns -1 for a name no longer in the combo, and selecting -1 leaves the combo
        // with no selection.
        templateCombo.select(templateCombo.indexOf(s.getString("PDFTemplate")));
        filterCombo.select(filterCombo.indexOf(s.getString("PDFFilter")));
        reportViewCombo.select(reportViewCombo.indexOf(s.getString("PDFView")));
        measureImagesCheckBox.setSelection(s.getBoolean("PDFMeasureImages"));
        xmlReportCheckBox.setSelection(s.getBoolean("XMLActivePreference"));
        updateXML(xmlReportCheckBox.getSelection());
        this.localReportCheckBox.setSelection(s.getBoolean("LocalActivePreference"));
        this.databaseReportCheckBox.setSelection(s.getBoolean("DBActivePreference"));
        String reportProject = s.getString("ReportTargetName");
        // An empty stored name means no database project, so the label is cleared.
        if (reportProject != null && !reportProject.isEmpty()) {
            IReportProject proj = ProjectHelper.getReportProjectNamed(reportProject);
            fillLabel(proj, projectLabel);
        } else {
            fillLabel(null, projectLabel);
        }
        // ReportService target values are read through this helper, while performOk writes them to
        // the page store under the reportservice.target keys.
        ReportServiceTargetPreferences prefs = new ReportServiceTargetPreferences();
        reportServiceTargetCheckbox.setSelection(prefs.isReportServiceTargetActive());
        projectId = prefs.getTargetProjectId();
        projectName = prefs.getTargetProjectName();
        updateProjectLabel();
        localStorageCheckbox.setSelection(prefs.isLocalStorageActive());
        // Order matters: database first, then local (which re-applies the deletion and XML
        // sub-states), then ReportService, and finally validation of the result.
        updateDatabase(databaseReportCheckBox.getSelection());
        updateLocal(localReportCheckBox.getSelection());
        updateReportService(reportServiceTargetCheckbox.getSelection());
        checkData();
    }

    /**
     * Helper method.
     *
     * @param state
     *            The widgets are activated or not.
     */
    protected void updateLocal(boolean state) {
        // Sets every local widget to the master state, then, when enabled, narrows the deletion
        // and XML sub-widgets to their own checkboxes.
        this.reportPathText.setEnabled(state);
        this.reportPathLabel.setEnabled(state);
        this.reportPathButton.setEnabled(state);
        this.flatReportCheckbox.setEnabled(state);
        this.deletionCheckbox.setEnabled(state);
        this.timeUntilDeletionText.setEnabled(state);
        // When the group is enabled, the days field follows the deletion checkbox; for example,
        // with deletion unchecked it ends up disabled even though it was just enabled.
        if (state) {
            boolean deletionState = this.deletionCheckbox.getSelection();
            updateDeletion(deletionState);
        }
        this.reportPrefixText.setEnabled(state);
        this.reportPrefixLabel.setEnabled(state);
        this.validateReportPrefix.setEnabled(state);

        this.xmlReportCheckBox.setEnabled(state);
        // When the group is disabled, the stylesheet widgets are not changed here.
        if (state) {
            boolean xmlState = this.xmlReportCheckBox.getSelection();
            updateXML(xmlState);
        }

    }

    /**
     * Helper method for the part with the delete options.
     *
     * @param state
     *            Is the deletion activated or not.
     */
    protected void updateDeletion(boolean state) {
        this.timeUntilDeletionText.setEnabled(state);
    }

    /**
     * Helper method for the xml report part.
     *
     * @param state
     *            Is the part activated or not.
     */
    protected void updateXML(boolean state) {
        this.stylesheetButton.setEnabled(state);
        this.stylesheetText.setEnabled(state);
        this.stylesheetLabel.setEnabled(state);

    }

    /**
     * Helper method for the database part.
     *
     * @param state
     *            Is the part activated or not.
     */
    protected void updateDatabase(boolean state) {
        // Enables or disables every database and PDF widget, then, when enabled, lets updatePDF
        // narrow the PDF rows to the PDF checkbox.
        this.databaseLabel.setEnabled(state);
        this.selectDatabaseButton.setEnabled(state);
        this.projectLabel.setEnabled(state);
        // The PDF checkbox itself follows only the database state; updatePDF never changes it.
        pdfReportCheckBox.setEnabled(state);
        this.templateLabel.setEnabled(state);
        this.templateCombo.setEnabled(state);
        filterLabel.setEnabled(state);
        filterCombo.setEnabled(state);
        filterBrowseButton.setEnabled(state);
        this.reportViewLabel.setEnabled(state);
        this.reportViewCombo.setEnabled(state);
        measureImagesCheckBox.setEnabled(state);
        if (state) {
            boolean pdfState = pdfReportCheckBox.getSelection();
            updatePDF(pdfState);
        }
    }

    /**
     * Helper method for the pdf parts.
     *
     * @param pdfState
     *            Is the part activated or not.
     */
    protected void updatePDF(boolean pdfState) {
        // Touches only the rows below the PDF checkbox, so it should be called only while the
        // database target is enabled.
        this.templateCombo.setEnabled(pdfState);
        this.templateLabel.setEnabled(pdfState);
        filterLabel.setEnabled(pdfState);
        filterCombo.setEnabled(pdfState);
        filterBrowseButton.setEnabled(pdfState);
        this.reportViewLabel.setEnabled(pdfState);
        this.reportViewCombo.setEnabled(pdfState);
        measureImagesCheckBox.setEnabled(pdfState);
    }

    /**
     * Deactivates the ReportService target after another, old-style target is enabled.
     */
    protected void oldTargetSwitched() {
        // If XML or database is now checked while the ReportService target is on, the
        // ReportService target is unchecked and its widgets disabled.
        if ((this.xmlReportCheckBox.getSelection() || this.databaseReportCheckBox.getSelection())
                && this.reportServiceTargetCheckbox.getSelection()) {
            this.reportServiceTargetCheckbox.setSelection(false);
            updateReportService(false);
        }
    }

    /**
     * Deactivates the old-style targets after the ReportService target is enabled.
     */
    protected void newTargetSwitched() {
        // Runs only when the ReportService target was just turned on; it unchecks XML and database
        // and disables their widgets. The local target itself stays on.
        if (this.reportServiceTargetCheckbox.getSelection()) {
            if (this.xmlReportCheckBox.getSelection()) {
                this.xmlReportCheckBox.setSelection(false);
                updateXML(false);
            }
            if (this.databaseReportCheckBox.getSelection()) {
                this.databaseReportCheckBox.setSelection(false);
                updateDatabase(false);
            }

        }
    }

    @Override
    public boolean performOk() { // NOSONAR
        IPreferenceStore store = getPreferenceStore();
        // Text values are trimmed before saving; for example, " 30 " is stored as "30", the same
        // value doCheckInteger accepted.
        store.setValue("ReportPathPreference", this.reportPathText.getText().trim());
        store.setValue("FlatReportPreference",
                this.flatReportCheckbox.getSelection());
        store.setValue("ReportDeletionPreference",
                this.deletionCheckbox.getSelection());
        store.setValue("TimeUntilDeletionPreference",
                this.timeUntilDeletionText.getText().trim());
        store.setValue("ReportPrefixPreference",
                this.reportPrefixText.getText().trim());
        store.setValue("PDFActivePreference",
                this.pdfReportCheckBox.getSelection());
        // Combo text is saved as the selected item, or an empty string when nothing is selected;
        // getData maps it back through indexOf.
        store.setValue("PDFTemplate", this.templateCombo.getText());
        store.setValue("PDFFilter", this.filterCombo.getText());
        store.setValue("PDFView", this.reportViewCombo.getText());
        store.setValue("PDFMeasureImages",
                this.measureImagesCheckBox.getSelection());
        store.setValue("XMLActivePreference",
                this.xmlReportCheckBox.getSelection());
        store.setValue("ReportStylesheetPreference",
                this.stylesheetText.getText().trim());
        store.setValue("LocalActivePreference",
                this.localReportCheckBox.getSelection());
        store.setValue("DBActivePreference",
                this.databaseReportCheckBox.getSelection());
        // Saves the visible project label as the report project name, which getData and checkData
        // later resolve through ProjectHelper.
        store.setValue("ReportTargetName", this.projectLabel.getText());
        store.setValue("reportservice.target.active",
                reportServiceTargetCheckbox.getSelection());
        // A negative id is saved as is and reloads as "no project".
        store.setValue("reportservice.target.projectid",
                projectId);
        store.setValue("reportservice.target.projectname",
                projectName);
        store.setValue(
                "reportservice.target.localstorage.active",
                localStorageCheckbox.getSelection());
        return super.performOk();
    }

    @Override
    protected void performDefaults() { // NOSONAR
        IPreferenceStore store = getPreferenceStore();
        // Fills the widgets from the store defaults without writing them; nothing is saved until
        // performOk runs.
        this.reportPathText.setText(store.getDefaultString("ReportPathPreference"));
        this.flatReportCheckbox.setSelection(store
                .getDefaultBoolean("FlatReportPreference"));
        this.deletionCheckbox.setSelection(store
                .getDefaultBoolean("ReportDeletionPreference"));
        this.timeUntilDeletionText.setText(store
                .getDefaultString("TimeUntilDeletionPreference"));
        updateDeletion(deletionCheckbox.getSelection());
        this.stylesheetText.setText(store
                .getDefaultString("ReportStylesheetPreference"));
        this.pdfReportCheckBox.setSelection(store.getDefaultBoolean("PDFActivePreference"));
        // A default name missing from the combo yields index -1 and leaves no selection.
        this.templateCombo.select(templateCombo.indexOf(store.getDefaultString("PDFTemplate")));
        this.filterCombo.select(filterCombo.indexOf(store.getDefaultString("PDFFilter")));
        this.reportViewCombo.select(reportViewCombo.indexOf(store.getDefaultString("PDFView")));
        this.measureImagesCheckBox.setSelection(store.getDefaultBoolean("PDFMeasureImages"));
        this.xmlReportCheckBox.setSelection(store.getDefaultBoolean("XMLActivePreference"));
        updateXML(xmlReportCheckBox.getSelection());
        this.databaseReportCheckBox.setSelection(store.getDefaultBoolean("DBActivePreference"));
        this.localReportCheckBox.setSelection(store.getDefaultBoolean("LocalActivePreference"));
        // The database project has no default, so the label is always cleared.
        fillLabel(null, projectLabel);
        // Re-applies the enable states after the checkboxes are set, in the same order as getData.
        updateDatabase(databaseReportCheckBox.getSelection());
        updateLocal(localReportCheckBox.getSelection());
        reportServiceTargetCheckbox.setSelection(store.getDefaultBoolean("reportservice.target.active"));
        // Read as a long default; a negative value shows an empty project field, the same rule as
        // updateProjectLabel.
        projectId = store.getDefaultLong("reportservice.target.projectid");
        projectName = store.getDefaultString("reportservice.target.projectname");
        if (projectId < 0) {
            this.selectProjectText.setText("");
        } else {
            this.selectProjectText.setText(projectId + " (" + projectName + ")");
        }
        localStorageCheckbox.setSelection(store.getDefaultBoolean("reportservice.target.localstorage.active"));
        updateReportService(reportServiceTargetCheckbox.getSelection());
        // Revalidates before the base class handles the defaults, so the messages match the reset
        // widgets.
        checkData();
        super.performDefaults();
    }

    @Override
    public void init(IWorkbench bench) {
        this.workbench = bench;
    }

    /**
     * Checks if all input fields are set correctly.
     */
    protected void checkData() { // NOSONAR
        // Every check runs and each failure overwrites the error message, so when several checks
        // fail the last one's message is shown, with the ReportService checks last.
        boolean valid = true;

        // The deletion days are checked even while deletion or the local target is off.
        if (!doCheckInteger(timeUntilDeletionText)) {
            valid = false;
            setErrorMessage("The time until old reports are deleted must be"
                    + " given as an Integer greater than zero");
        }

        if (!RegExpValidator.validate(reportPrefixText.getText())) {
            valid = false;
            setErrorMessage("Report Prefix does not contain a valid regular expression");
        }

        // The path must be encodable as US-ASCII; for example, a path containing "ü" fails here.
        // The check runs whether or not the local target is active.
        if (!ASCII_ENCODER.canEncode(this.reportPathText.getText())) {
            valid = false;
            setErrorMessage("The basic report path may only contain ASCII characters");
        }
        // An empty path passes, because doCheckState treats empty text as valid.
        if (!doCheckState(reportPathText, true)) {
            valid = false;
            setErrorMessage("The basic report path is not a valid Directory");
        }

        // A missing stylesheet counts as an error only while the XML target is checked.
        if (!doCheckState(stylesheetText, false) && xmlReportCheckBox.getSelection()) {
            valid = false;
            setErrorMessage("The stylesheet doesn't exist");
        }
        if (this.databaseReportCheckBox.getSelection()) {
            // The database target needs a label naming an existing report project; an empty label
            // and an unknown name each give their own error.
            String name = this.projectLabel.getText();
            if (name == null || name.isEmpty()) {
                valid = false;
                setErrorMessage("No target Report Project given");
            } else {
                IReportProject project = ProjectHelper.getReportProjectNamed(name);
                if (project == null) {
                    valid = false;
                    setErrorMessage("Target Report Project '" + name + "' does not exist");
                }
            }
        }
        // Sets its own error messages and passes only when the ReportService target is off or
        // correctly configured.
        if (!checkReportServiceSettings()) {
            valid = false;
        }

        // An invalid page disables OK; the error text stays from the last failing check.
        setValid(valid);
        if (valid) {
            // now set warnings if nothing is wrong

            setErrorMessage(null);
            // Warnings are chosen in priority: no target at all first, then a ReportService target
            // without a default project; the local checkbox alone does not count as a target.
            if (!this.xmlReportCheckBox.getSelection() && !this.databaseReportCheckBox.getSelection() && !this.reportServiceTargetCheckbox.getSelection()) {
                setMessage("No report target selected. No report data will be stored.", WARNING);
            } else if (this.reportServiceTargetCheckbox.getSelection() && this.projectId < 0) { // NOSONAR
                setMessage("No default Report Project selected", WARNING);
            } else {
                setMessage(null);
            }
            // The XML warning appears only when no other warning was set; for example, with only
            // XML checked and no errors the message becomes the XML performance warning.
            if (getMessage() == null && this.xmlReportCheckBox.getSelection()) {
                setMessage("XML report target may decrease performance", WARNING);
            }
        }
    }

    /** Checks, if all connection parameters are set up correctly. */
    private boolean checkReportServiceSettings() {
        // With the ReportService target off, its connection settings are not checked.
        if (!this.reportServiceTargetCheckbox.getSelection()) {
            return true;
        }
        boolean valid = true;

        // Reads the connection settings from the ReportService preferences, which are set on a
        // separate preference page.
        ReportServicePreferences prefs = new ReportServicePreferences();
        String lsPath = prefs.getLocalStoragePath();
        if (lsPath.isEmpty()) {
            setErrorMessage("Please set the Local Storage path on the ReportService preference page first");
            valid = false;
        } else {
            // The storage path must already exist and be writable; a missing folder fails this
            // check.
            Path lsFile = Paths.get(lsPath);
            if (!Files.isWritable(lsFile)) {
                setErrorMessage("The configured Local Storage path is not writable. Please configure another one");
                valid = false;
            }
        }
        // Both service URLs must be present; this check runs even when the storage path has
        // already failed, and its message then wins.
        if (prefs.getReportServiceUrl().isEmpty() || prefs.getFileServiceUrl().isEmpty()) {
            setErrorMessage("Please configure the urls to the ReportService and FileService on the ReportService preference page first");
            valid = false;
        }

        return valid;
    }

    /**
     * Helper method to check if the timeUntilDeletionText field contains a valid number and if this
     * number is greater than zero.
     *
     * @param text
     *            The Text UI element.
     * @return True, iff the given Text object contains a valid number greater than zero.
     */
    private static boolean doCheckInteger(Text text) {
        // Trims before parsing, so " 30 " gives 30 and passes; "0", "-5" and "abc" fail, and
        // "3000000000" overflows int, throws NumberFormatException and fails.
        String timeUntilDeletion = text.getText().trim();
        int i = -1;
        try {
            i = Integer.parseInt(timeUntilDeletion);
        } catch (NumberFormatException e) {
            return false;
        }
        if (i <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Checks whether the text in the field refers to an existing file or not.
     *
     * @param text
     *            The field containing the filename.
     * @param directory
     *            If set to true than a directory is searched. Otherwise a
     *            file is searched.
     * @return True, iff the field is empty or the file or directory exists with the given name.
     */
    private static boolean doCheckState(Text text, boolean directory) {
        // Empty or blank text passes; otherwise the trimmed path must be an existing directory or
        // an existing regular file, depending on the flag.
        String fileName = text.getText();
        fileName = fileName.trim();
        if (fileName.length() == 0) {
            return true;
        }
        File file = new File(fileName);
        if (directory) {
            return file.isDirectory();
        }
        return file.isFile();
    }

    /**
     * Open an appropriate directory or file browser.
     *
     * @param text
     *            Contains the current input.
     * @param directory
     *            Shall be a directory be specified, otherwise an file name.
     * @return The new input, or null if nothing was chosen.
     */
    protected String changePressed(Text text, boolean directory) {
        // The current text is used as the dialog's starting point only if it names something that
        // exists; otherwise the dialog opens without one.
        File f = new File(text.getText());
        if (!f.exists()) {
            f = null;
        }
        File d = null;
        if (directory) {
            d = getDirectory(f);
        } else {
            // The file browser is restricted to *.xsl, which matches its only caller, the
            // stylesheet field.
            d = getFile(f, new String[] { "*.xsl" });
        }

        if (d == null) {
            return null;
        }

        // Returns an absolute path, so a relative choice is stored as a full path.
        return d.getAbsolutePath();
    }

    /**
     * Helper method yielding a file browser as dialog window with the given filter.
     *
     * @param startingDirectory
     *            The current directory path. Is showed in the dialog.
     * @param extensions
     *            Filter for the browser.
     * @return The new path.
     */
    private File getFile(File startingDirectory, String[] extensions) {
        // The existing path, if any, is set as the dialog's preset file name.
        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
        if (startingDirectory != null) {
        	dialog.setFileName(startingDirectory.getPath());
        }
        if (extensions != null) {
        	dialog.setFilterExtensions(extensions);
        }
        String file = dialog.open();
        // A cancelled dialog returns null and blank input is treated the same way; both give null
        // to changePressed.
        if (file != null) {
            file = file.trim();
            if (file.length() > 0) {
                return new File(file);
            }
        }
        return null;
    }

    /**
     * Helper method yielding a directory browser as dialog window.
     *
     * @param startingDirectory
     *            The current directory path. Is shown in the dialog.
     * @return The new path.
     */
    private File getDirectory(File startingDirectory) {
        // The existing path, if any, is set as the folder the dialog starts in.
        DirectoryDialog fileDialog = new DirectoryDialog(getShell(), SWT.OPEN);
        if (startingDirectory != null) {
        	fileDialog.setFilterPath(startingDirectory.getPath());
        }
        String dir = fileDialog.open();
        // Cancel or blank input returns null, so the caller keeps the old field text.
        if (dir != null) {
            dir = dir.trim();
            if (dir.length() > 0) {
                return new File(dir);
            }
        }

        return null;
    }
}
