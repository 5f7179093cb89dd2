/*
 * Runs a single-page wizard that collects a test campaign's destination folder, name, description
 * and ordered test-suite list, either for a new campaign or to edit the one currently held by the
 * exchange-file parser singleton. In edit mode the constructor copies the parser's current values
 * into fields, and the page reads them back through the getters while it builds its controls, so
 * the wizard must be constructed before its page is created. On finish the fields are overwritten
 * from the page, and callers read the result through the same getters.
 */
package de.vw.exam.client.execution.testrunner.wizard;

import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.utilities.util.rcp.RCPTools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * @see org.eclipse.jface.wizard.Wizard
 *
 */
public class TestCampaignWizard extends AbstractTestrunnerWizard {

    /** AddPage. */
    private TestCampaignWizardPage testCampaignPage;

    /** TestCampaignName. */
    private String testCampaignName;

    /** TestCampaignDirectory. */
    private String testCampaignDirectory;

    /** TestCampaignDescription. */
    private String testCampaignDescription;

    /** TestSuites added. */
    private List<Object> testSuites;

    /** Edit mode. */
    private final boolean editMode;

    /**
     * Constructor.
     * @param edit EditMode
     */
    public TestCampaignWizard(final boolean edit) {
        super();
        this.editMode = edit;
        if (this.editMode) {
            // In edit mode the exchange file's name and path become the campaign name and
            // directory; outside edit mode all four fields stay null until performFinish fills
            // them.
            this.testCampaignName = EXAMExchangeFileParser.getInstance().getExchangeFileName();
            this.testCampaignDirectory = EXAMExchangeFileParser.getInstance().getExchangeFilePath();
            this.testCampaignDescription =
                EXAMExchangeFileParser.getInstance().getExchangeData().getTestCampaign().getDescription();
            // Copied into a new ArrayList so the page's add, remove and reorder actions work on
            // this wizard's list rather than on the parser's list object.
            this.testSuites = new ArrayList<Object>(EXAMExchangeFileParser.getInstance().getExchangeData()
                .getTestCampaign().getTestSuite());
        }
        // The help ID is the fixed prefix plus the simple class name, so each subclass gets its
        // own ID; both the page and the shell use this value.
        this.helpID = new StringBuilder("de.vw.exam.client.assistance.help.").append(this.getClass().getSimpleName())
            .toString();
    }

    /**
     * {@inheritDoc}
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    @Override
    public void addPages() {
        this.getShell().setSize(490, 500);
        if (this.editMode) {
            this.setWindowTitle("Edit TestCampaign");
            this.testCampaignPage =
                new TestCampaignWizardPage("TestCampaign", "Edit TestCampaign", Activator
                    .getImageDescriptor("icons/wizban/testCampaign_wiz.gif"), this.editMode);
        } else {
            this.setWindowTitle("Add TestCampaign");
            this.testCampaignPage =
                new TestCampaignWizardPage("TestCampaign", "Create TestCampaign", Activator
                    .getImageDescriptor("icons/wizban/testCampaign_wiz.gif"), this.editMode);
        }
        this.addPage(this.testCampaignPage);
        // The page gets the same help ID so that its control is registered under the same help
        // context in createControl.
        this.testCampaignPage.setHelp(this.helpID);
    }

    /**
     * {@inheritDoc}
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    @Override
    public boolean performFinish() {
        // Stored under "LastTestCampaignPath", which the page reads as the folder field's initial
        // text the next time it is created.
        Activator.getDefault().getPreferenceStore()
            .setValue("LastTestCampaignPath", this.testCampaignPage.getTestCampaignFolder());
        this.testCampaignDirectory = this.testCampaignPage.getTestCampaignFolder();
        this.testCampaignName = this.testCampaignPage.getTestCampaignName();
        this.testCampaignDescription = this.testCampaignPage.getTestCampaignDescription();
        // Takes the page's list reference, not a copy; in edit mode this is the same list copied
        // in the constructor, now holding the user's edits.
        this.testSuites = this.testCampaignPage.getTestSuites();
        return true;
    }

    /**
     * Get Campaign information.
     * @return the campaign description
     */
    public String getTestCampaignDescription() {
        return this.testCampaignDescription;
    }

    /**
     * Get Campaign information.
     * @return the campaign directory
     */
    public String getTestCampaignDirectory() {
        return this.testCampaignDirectory;
    }

    /**
     * Get Campaign information.
     * @return the campaign name
     */
    public String getTestCampaignName() {
        return this.testCampaignName;
    }

    /**
     * Get Campaign information.
     * @return the campaigns testsuites
     */
    public List<Object> getTestSuites() {
        return this.testSuites;
    }

    @Override
    public void createPageControls(final Composite pageContainer) {
        super.createPageControls(pageContainer);
        // Registers help on the container shell only after the base class has created the page
        // controls.
        RCPTools.setExamHelp(this.getContainer().getShell(), this.helpID);
    }
}
