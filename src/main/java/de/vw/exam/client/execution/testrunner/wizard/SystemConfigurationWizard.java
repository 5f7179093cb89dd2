package de.vw.exam.client.execution.testrunner.wizard;

import de.vw.exam.client.utilities.util.rcp.RCPTools;

import org.eclipse.swt.widgets.Composite;

/**
 * Wizard holding the {@link SystemConfigurationWizardPage}. Controls the events when leaving the
 * Wizard.
 */
public class SystemConfigurationWizard extends AbstractTestrunnerWizard {

    /**
     * The one and only page to assign a SystemConfiguration to a given
     * TestSuiteModel.
     */
    private SystemConfigurationWizardPage systemConfigurationPage;
    /** True, if a default SystemConfiguration may be assigned. */
    private final boolean allowDefaultSystemConfiguration;
    /**
     * Holds the constructor value until finish or cancel overwrites it.
     */
    private String systemConfiguration;
    private String versionCfgUuid;

    /**
     * Constructor with a given string of the current SystemConfiguration.
     */
    public SystemConfigurationWizard(String systemConfig) {
        // No version configuration and no default SystemConfiguration allowed. The help id set
        // below has the same value as the one set by the delegated constructor.
        this(systemConfig, null, false);
        this.helpID = "de.vw.exam.client.assistance.help."+this.getClass().getSimpleName();

    }

    /**
     * Constructor with a given string of the current SystemConfiguration, the version
     * configuration uuid and whether a default SystemConfiguration may be assigned.
     */
    public SystemConfigurationWizard(String systemConfig, String versionCfgUuid, boolean allowDefaultSystemConfiguration) {
        systemConfiguration = systemConfig;
        this.versionCfgUuid = versionCfgUuid;
        this.allowDefaultSystemConfiguration = allowDefaultSystemConfiguration;
        this.helpID = "de.vw.exam.client.assistance.help."+this.getClass().getSimpleName();

        setNeedsProgressMonitor(true);
    }

    /**
     * Adds a new Page to the Wizard.
     */
    @Override
    public void addPages() {
        this.getShell().setSize(600, 600);
        // Only the page title depends on allowDefaultSystemConfiguration; the window title stays
        // fixed.
        String title="Select a SystemConfiguration"; //$NON-NLS-1$
        if (allowDefaultSystemConfiguration) {
            title="Assign SystemConfiguration"; //$NON-NLS-1$
        }
        this.setWindowTitle("SystemConfiguration"); //$NON-NLS-1$

        // new page
        systemConfigurationPage = new SystemConfigurationWizardPage(title, systemConfiguration, versionCfgUuid, allowDefaultSystemConfiguration);
        addPage(systemConfigurationPage);
        systemConfigurationPage.setHelp(this.helpID);
    }

    /** Saves the page session data. */
    @Override
    public boolean performFinish() {
        // Read before finishPage() so the value chosen on the page is the one kept.
        systemConfiguration = systemConfigurationPage.getSystemConfiguration();
        systemConfigurationPage.finishPage();
        return true;
    }

    @Override
    public boolean performCancel() {
        // After cancel, callers get an empty string instead of the configuration passed to the
        // constructor.
        systemConfiguration = "";
        return super.performCancel();
    }

    /**
     * Returns the {@link #systemConfiguration}.
     *
     * @return the systemConfiguration
     */
    public String getSystemConfiguration() {
        // Before finish or cancel this is the value given to the constructor.
        return systemConfiguration;
    }

    @Override
    public void createPageControls(Composite pageContainer) {
        super.createPageControls(pageContainer);
        RCPTools.setExamHelp(this.getContainer().getShell(), this.helpID);
    }
}
