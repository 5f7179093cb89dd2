package de.vw.exam.client.execution.testrunner.wizard;

import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.utilities.util.rcp.RCPTools;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard holding the {@link SelectSysConfigWizardPage}. Controls the events after finishing the
 * Wizard.
 */
public class SelectSysConfigWizard extends AbstractTestrunnerWizard {
    /**
     * The one and only page to assign a SystemConfiguration to a given TestSuite.
     */
    private SelectSysConfigWizardPage page;
    /**
     * Passed on to the page, which reads the code path from this execution file.
     */
    private String executionFilePath;

    /** Constructor with the path of the current execution file. */
    public SelectSysConfigWizard(String executionFilePath) {
        this.executionFilePath = executionFilePath;
        this.helpID = "de.vw.exam.client.assistance.help."+this.getClass().getSimpleName();
        setNeedsProgressMonitor(true);
    }

    @Override
    public void addPages() {
        // The shell size is fixed before the page is added.
        this.getShell().setSize(600, 600);
        this.setWindowTitle("Run"); //$NON-NLS-1$

        // new page
        IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
        // Preselects the SystemConfiguration from the last run, taken from the preference store.
        String systemConfiguration = preferenceStore.getString("LastSystemConfiguration");
        page = new SelectSysConfigWizardPage(systemConfiguration, executionFilePath);
        // The page gets the wizard's help id with a "-1" suffix.
        page.setHelp(getHelpID()+"-1");
        addPage(page);

    }

    @Override
    public boolean performFinish() {
        // Always finishes; the page's finishPage() does the saving.
        page.finishPage();
        return true;
    }

    @Override
    public void createPageControls(Composite pageContainer) {
        super.createPageControls(pageContainer);
        RCPTools.setExamHelp(this.getContainer().getShell(), this.helpID);
    }

    /**
     * Valid only after addPages() has created the page.
     */
    public String getSystemConfiguration() {
        return page.getSystemConfiguration();
    }
}
