/*
 * Builds a wizard page with a three-column form: destination folder with a Browse button, campaign
 * name, description, and a list of test-suite entries with Add, Remove, Up and Down buttons. The
 * visible SWT list and the backing testSuites list are kept index-aligned, because every add,
 * remove and swap is applied to both, so the widget's selection index addresses the same entry in
 * the backing list. Key releases and folder browsing call checkData, which sets page completeness
 * and the error or warning message. List selection calls checkTestSuiteButtons, which enables only
 * the moves that stay in range. In edit mode the page fills its fields and list from the owning
 * TestCampaignWizard and locks the folder and name.
 */
package de.vw.exam.client.execution.testrunner.wizard;

import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * Create a WizardPage to generate a TestCampaign.
 *
 */
public class TestCampaignWizardPage extends AbstractTestrunnerWizardPage {

    /** Label TestCampaignFolder. */
    private Label testCampaignFolderLabel = null;

    /** TestCampaignFolder. */
    protected Text testCampaignFolderText = null;

    /** Button to show TestCampaignFolder. */
    private Button testCampaignButton = null;

    /** Label TestCampaignName. */
    private Label testCampaignNameLabel = null;

    /** TestCampaignName. */
    private Text testCampaignText = null;

    /** Label TestCampaignDescription. */
    private Label testCampaignDescriptionLabel = null;

    /** TestCampaignDescription. */
    private Text testCampaignDescriptionText = null;

    /** Label for the separatorline. */
    private Label separatorLabel = null;

    /** Label for TestSuites. */
    private Label testSuiteLabel = null;

    /** List showing the added TestSuites. */
    protected org.eclipse.swt.widgets.List testSuitesList = null;

    /** Button to added a TestSuite. */
    private Button addButton = null;

    /** Button to remove a TestSuite. */
    private Button removeButton = null;

    /** Button to move up a TestSuite. */
    private Button upButton = null;

    /** Button to move down a TestSuite. */
    private Button downButton = null;

    /** Mode if you edit. */
    private final boolean editMode;

    /** TestSuites. */
    protected java.util.List<Object> testSuites = new ArrayList<Object>();

    /**
     * Constructor.
     * @param pageName
     *            Name of the page
     * @param title
     *            Title of the page
     * @param titleImage
     *            Image of the page
     * @param edit
     *            EditMode
     */
    public TestCampaignWizardPage(final String pageName, final String title, final ImageDescriptor titleImage,
        final boolean edit) {
        super(pageName, title, titleImage);
        this.editMode = edit;
        if (edit) {
            this.setDescription("Change TestCampaign for the EXAM Runner.");
        } else {
            this.setDescription("Create a new TestCampaign for the EXAM Runner.");
        }
    }

    /**
     * Create the view.
     * @param parent
     *            parent
     */
    public void createControl(final Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        // Three columns: label, input, then a button or an empty filler label, which keeps every
        // row aligned to this count.
        container.setLayout(new GridLayout(3, false));
        setControl(container);
        final GridData fillGridData = new GridData();
        fillGridData.horizontalAlignment = GridData.FILL;
        fillGridData.verticalSpan = 4;
        fillGridData.grabExcessVerticalSpace = true;
        fillGridData.verticalAlignment = GridData.FILL;
        // Spans all three columns with a small height hint; it is used as layout data for the
        // separator row.
        final GridData gridData = new GridData();
        gridData.horizontalSpan = 3;
        gridData.verticalAlignment = GridData.CENTER;
        gridData.heightHint = 11;
        gridData.horizontalAlignment = GridData.FILL;
        final GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 3;

        this.testCampaignFolderLabel = new Label(container, SWT.NULL);
        this.testCampaignFolderLabel.setText("Destination Folder:");

        this.testCampaignFolderText = new Text(container, SWT.BORDER);
        this.testCampaignFolderText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
        // Prefilled from the preference that TestCampaignWizard.performFinish stores, so a new
        // campaign defaults to the last folder used; edit mode later overwrites this text.
        this.testCampaignFolderText.setText(Activator.getDefault().getPreferenceStore()
            .getString("LastTestCampaignPath"));
        // Validation runs on key release, after the typed character is in the field, so checkData
        // sees the updated text.
        this.testCampaignFolderText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(final KeyEvent e) {
                TestCampaignWizardPage.this.checkData();
            }
        });

        this.testCampaignButton = new Button(container, SWT.NONE);
        this.testCampaignButton.setText("Browse...");
        this.testCampaignButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false));
        this.testCampaignButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // The current field text seeds the dialog's start directory; a cancelled or blank
                // choice returns null and leaves the text unchanged, but checkData still runs.
                File path = TestCampaignWizardPage.this.getDirectory(new File(
                    TestCampaignWizardPage.this.testCampaignFolderText.getText()));
                if (path != null) {
                    TestCampaignWizardPage.this.testCampaignFolderText.setText(path.getAbsolutePath());
                }
                TestCampaignWizardPage.this.checkData();
            }
        });

        this.testCampaignNameLabel = new Label(container, SWT.NONE);
        this.testCampaignNameLabel.setText("Name:");

        this.testCampaignText = new Text(container, SWT.BORDER);
        this.testCampaignText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false));
        this.testCampaignText.addKeyListener(new KeyAdapter() {
            public void keyReleased(final KeyEvent e) {
                TestCampaignWizardPage.this.checkData();
            }
        });

        /* Just used for correct layout */
        new Label(container, SWT.NONE);

        this.testCampaignDescriptionLabel = new Label(container, SWT.NONE);
        this.testCampaignDescriptionLabel.setText("Description:");

        this.testCampaignDescriptionText = new Text(container, SWT.BORDER);
        this.testCampaignDescriptionText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false));
        this.testCampaignDescriptionText.addKeyListener(new KeyAdapter() {
            public void keyReleased(final KeyEvent e) {
                TestCampaignWizardPage.this.checkData();
            }
        });

        /* Just used for correct layout */
        new Label(container, SWT.NONE);

        this.separatorLabel = new Label(container, SWT.HORIZONTAL | SWT.SEPARATOR);
        this.separatorLabel.setLayoutData(gridData);

        this.testSuiteLabel = new Label(container, SWT.NONE);
        this.testSuiteLabel.setText("TestSuites:");
        // Spans four rows so that it sits beside the list and the four buttons stacked in the
        // third column.
        this.testSuiteLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING, false, false, 1, 4));

        this.testSuitesList =
            new org.eclipse.swt.widgets.List(container, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        // The list also spans four rows and grabs the extra space, so it grows with the dialog
        // while the buttons keep their size.
        this.testSuitesList.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 4));
        this.testSuitesList.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                TestCampaignWizardPage.this.checkTestSuiteButtons();
            }
        });

        this.addButton = new Button(container, SWT.NONE);
        this.addButton.setText("Add");
        this.addButton.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, false, false));
        this.addButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // SWT.MULTI allows several files; the path returned by open serves only to derive
                // the directory, and getFileNames supplies the bare names of all selected files.
                FileDialog dialog = new FileDialog(TestCampaignWizardPage.this.getShell(), SWT.OPEN | SWT.MULTI);
                dialog.setFilterPath(TestCampaignWizardPage.this.testCampaignFolderText.getText());
                // A single filter entry whose semicolon-separated patterns match both extensions
                // at once.
                dialog.setFilterExtensions(new String[] { "*.xml; *.exe" });
                String selectedFile = dialog.open();
                if (selectedFile != null) {
                    String path = new File(selectedFile).getParent();
                    for (String fileName : dialog.getFileNames()) {
                        // Example: choosing a.xml and b.xml in /suites appends "/suites/a.xml" and
                        // then "/suites/b.xml" to both lists, in that order.
                        String suitePath = new StringBuilder(String.valueOf(path)).append(File.separator)
                            .append(fileName).toString();
                        // Appending to the widget and to the backing list in the same step keeps
                        // their indices aligned.
                        TestCampaignWizardPage.this.testSuitesList.add(suitePath);
                        TestCampaignWizardPage.this.testSuites.add(suitePath);
                    }
                    TestCampaignWizardPage.this.checkData();
                    TestCampaignWizardPage.this.checkTestSuiteButtons();
                }
            }
        });
        this.removeButton = new Button(container, SWT.NONE);
        this.removeButton.setText("Remove");
        this.removeButton.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, false, false));
        this.removeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                // Remove is only enabled while an item is selected, so the index is a valid row,
                // and the same position is removed from both lists.
                int index = TestCampaignWizardPage.this.testSuitesList.getSelectionIndex();
                TestCampaignWizardPage.this.testSuitesList.remove(index);
                TestCampaignWizardPage.this.testSuites.remove(index);
                TestCampaignWizardPage.this.checkTestSuiteButtons();
            }
        });

        this.upButton = new Button(container, SWT.NONE);
        this.upButton.setText("Up");
        this.upButton.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, false, false));
        this.upButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Up is only enabled for index > 0, so index - 1 is never negative. Example: with
                // [A,B,C] and B selected (index 1), the backing list becomes [B,A,C], row 0 is set
                // to "B", row 1 to "A", and the selection moves to row 0.
                int index = TestCampaignWizardPage.this.testSuitesList.getSelectionIndex();
                // The backing list moves the entry by remove-and-insert, while the widget swaps
                // the texts of two rows; both give the same order.
                Object tsItem = TestCampaignWizardPage.this.testSuites.remove(index);
                TestCampaignWizardPage.this.testSuites.add(index - 1, tsItem);
                String item = TestCampaignWizardPage.this.testSuitesList.getItem(index - 1);
                String otherItem = TestCampaignWizardPage.this.testSuitesList.getItem(index);
                TestCampaignWizardPage.this.testSuitesList.setItem(index - 1, otherItem);
                TestCampaignWizardPage.this.testSuitesList.setItem(index, item);
                // The selection is set in code, which fires no selection event, so the buttons are
                // updated explicitly on the next line.
                TestCampaignWizardPage.this.testSuitesList.setSelection(index - 1);
                TestCampaignWizardPage.this.checkTestSuiteButtons();
            }
        });

        this.downButton = new Button(container, SWT.NONE);
        this.downButton.setText("Down");
        this.downButton.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, false, false));
        this.downButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Mirrors Up. Down is only enabled when index < count - 1, so index + 1 is a valid
                // row. Example: with [A,B,C] and A selected, the result is [B,A,C] with row 1
                // selected.
                int index = TestCampaignWizardPage.this.testSuitesList.getSelectionIndex();
                Object tsItem = TestCampaignWizardPage.this.testSuites.remove(index);
                TestCampaignWizardPage.this.testSuites.add(index + 1, tsItem);
                String item = TestCampaignWizardPage.this.testSuitesList.getItem(index + 1);
                String otherItem = TestCampaignWizardPage.this.testSuitesList.getItem(index);
                TestCampaignWizardPage.this.testSuitesList.setItem(index + 1, otherItem);
                TestCampaignWizardPage.this.testSuitesList.setItem(index, item);
                TestCampaignWizardPage.this.testSuitesList.setSelection(index + 1);
                TestCampaignWizardPage.this.checkTestSuiteButtons();
            }
        });

        /* Disable the Path and Name of the TestCampaign in edit mode */
        if (this.editMode) {
            // In edit mode the folder, the Browse button and the name are locked; the description
            // and test suites remain editable.
            this.testCampaignButton.setEnabled(false);
            this.testCampaignFolderText.setEnabled(false);
            this.testCampaignText.setEnabled(false);
            // The page must already be added to its wizard for getWizard to return the
            // TestCampaignWizard whose constructor read the exchange data.
            IWizard w = this.getWizard();
            if (w instanceof TestCampaignWizard) {
                TestCampaignWizard campaignWizard = (TestCampaignWizard) w;
                this.testCampaignFolderText.setText(campaignWizard.getTestCampaignDirectory());
                this.testCampaignText.setText(campaignWizard.getTestCampaignName());
                this.testCampaignDescriptionText.setText(campaignWizard.getTestCampaignDescription());
                /* Add TestSuites if existed */
                this.testSuites = campaignWizard.getTestSuites();
                // Model suite objects are shown by their name; string entries, which are paths
                // added through Add, are shown as they are.
                for (Object testSuite : this.testSuites) {
                    if (testSuite instanceof TestSuiteType) {
                        this.testSuitesList.add(((TestSuiteType) testSuite).getName());
                    } else if (testSuite instanceof String) {
                        this.testSuitesList.add((String) testSuite);
                    }
                }
            }
        }
        // No row is selected yet, so Remove, Up and Down start disabled; checkData then sets
        // completeness and messages for the prefilled values.
        this.checkTestSuiteButtons();
        this.checkData();
        RCPTools.setExamHelp(this.getControl(), this.getHelp());
    }

    /**
     * Check if the directory or file is valid known by pathname. An empty path counts as valid.
     * @param text
     *            the file path
     * @param directory
     *            true if it is a directory
     * 
     * @return true if it is valid
     */
    private static boolean doCheckState(final String text, final boolean directory) {
        // Blank or whitespace-only text counts as valid; otherwise the trimmed path must exist as
        // a directory or as a regular file, depending on the flag. Example: ("  ", true) returns
        // true.
        String fileName = text;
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
     * Show the DirectoryDialog.
     * @param startingDirectory
     *            startpoint
     * @return the selected Directory
     */
    protected File getDirectory(final File startingDirectory) {
        // Returns null when the dialog is cancelled or yields only whitespace, so callers keep
        // their current value.
        DirectoryDialog fileDialog = new DirectoryDialog(this.getShell(), SWT.OPEN);
        if (startingDirectory != null) {
            fileDialog.setFilterPath(startingDirectory.getPath());
        }
        String dir = fileDialog.open();
        if (dir != null) {
            dir = dir.trim();
            if (dir.length() > 0) {
                return new File(dir);
            }
        }
        return null;
    }

    /**
     * Get the Campaign information.
     * @return the path for the TestCampaign
     */
    public String getTestCampaignFolder() {
        return this.testCampaignFolderText.getText();
    }

    /**
     * Checks whether the data are valid for this page.
     */
    protected void checkData() {
        // Only an invalid folder or an illegal character in the name makes the page incomplete. A
        // blank name or an existing target file produces a warning only. A later check overwrites
        // an earlier message, so if both errors apply, the name error is the one shown.
        boolean valid = true;
        String errormessage = "";
        String message = "";
        if (!doCheckState(this.testCampaignFolderText.getText(), true)) {
            valid = false;
            errormessage = "The Destination Folder is not a valid Directory";
        }
        String name = this.testCampaignText.getText();
        // Rejects backslash, slash, asterisk, double quote, question mark, less-than,
        // greater-than, colon and pipe anywhere in the name.
        if (name.contains("\\") || name.contains("/") || name.contains("*") || name.contains("\"") || name.contains("?")
            || name.contains("<") || name.contains(">") || name.contains(":") || name.contains("|")) {
            valid = false;
            errormessage = "Following characters not allowed in TestCampaign Name: \\/\"?*:<>|";
        }
        // A blank name leaves the page complete and only sets a warning.
        if (name.trim().equals("")) {
            message = "You have to save the current configuration to a file to keep the modifications";
        }
        // The target is folder + separator + name + ".xml", which is never empty, so this check is
        // true only when that file exists. Example: folder "/c" and name "run1" give
        // "/c/run1.xml". This overwrite warning replaces the blank-name warning.
        if (doCheckState(new StringBuilder(this.testCampaignFolderText.getText()).append(File.separator)
            .append(this.testCampaignText.getText()).append(".xml").toString(), false)) {
            message = "This TestCampaign already exists. This File will be overwritten.";
        }
        // Page completeness decides whether the wizard's Finish button is enabled.
        this.setPageComplete(valid);
        // When valid, the error is cleared and either the warning or no message is shown; when
        // invalid, only the error line is set and the normal message is left as it was.
        if (valid) {
            this.setErrorMessage(null);
            if (!message.equals("")) {
                this.setMessage(message, IMessageProvider.WARNING);
            } else {
                this.setMessage(null);
            }
        } else {
            if (!errormessage.equals("")) {
                this.setErrorMessage(errormessage);
            } else {
                this.setErrorMessage(null);
            }
        }
    }

    /**
     * Checks whether the remove-, up- and down- buttons should be enabled.
     */
    protected void checkTestSuiteButtons() {
        // Example with 3 rows: index 0 enables Down and Remove; index 2 enables Up and Remove;
        // index 1 enables all three; index -1, meaning no selection, disables all three.
        int index = this.testSuitesList.getSelectionIndex();
        this.upButton.setEnabled(index > 0);
        this.downButton.setEnabled((index < this.testSuitesList.getItemCount() - 1) && (index != -1));
        this.removeButton.setEnabled(index != -1);
    }

    /**
     * Get testCampaign information.
     * @return the testcampaign description
     */
    public String getTestCampaignDescription() {
        return this.testCampaignDescriptionText.getText();
    }

    /**
     * Get the Campaign information.
     * @return the TestCampaignName
     */
    public String getTestCampaignName() {
        return this.testCampaignText.getText();
    }

    /**
     * Get the Campaign information.
     * @return the path for the TestCampaign
     */
    public String getTestCampaignPath() {
        // Returns the same text as getTestCampaignFolder.
        return this.testCampaignFolderText.getText();
    }

    /**
     * Get the Campaign information.
     * @return the testsuites which are added
     */
    public java.util.List<Object> getTestSuites() {
        // Returns the live backing list, not a copy; TestCampaignWizard.performFinish keeps this
        // reference.
        return this.testSuites;
    }
}
