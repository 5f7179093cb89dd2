/*
 * Page for assigning a system configuration to a test suite model, with an optional
 * default-configuration choice. The constructor records whether a default may be assigned.
 * createControl wraps the inherited selection controls in a titled group and validates once.
 * checkPage turns the current selection into an error message and the page-complete flag.
 */
package de.vw.exam.client.execution.testrunner.wizard;

import de.vw.exam.client.utilities.util.image.ExamImageDescriptor;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.client.utilities.util.rcp.RCPTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.PlatformUI;

/**
 * Page to assign a chosen SystemConfiguration to a TestSuiteModel.
 */
public class SystemConfigurationWizardPage extends AbstractSystemConfigurationWizardPage {
    /** The group controls. */
    private Group group = null;

    /**
     * New instance with default values.
     */
    public SystemConfigurationWizardPage(String title, String systemconfig, String versionCfgUuid, boolean defaultSystemConfiguration) {
        super("SystemConfiguration", //$NON-NLS-1$
                title,
                ImageHelper.getImageDescriptor(new ExamImageDescriptor("de.vw.exam.client.execution.testrunner", "icons/wizban/assignsysconfig_wiz.png")),
                systemconfig,
                versionCfgUuid
            );
        allowDefaultSystemConfiguration = defaultSystemConfiguration;

        // The description is set only when a default may be assigned; otherwise none is set here.
        if (allowDefaultSystemConfiguration) {
            setDescription("Change the SystemConfiguration for the TestSuite."); //$NON-NLS-1$
        }
    }

    /**
     * Creates the controls of this class.
     */
    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout());
        setControl(container);

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;

        // group with controls
        createGroup(container);

        // Validation runs once at creation, so the page opens with the correct error and
        // completion state.
        checkPage();
        RCPTools.setExamHelp(getControl(), getHelp());
    }

    /** Creates the group holding the SystemConfiguration controls. */
    private void createGroup(Composite composite) {
        this.group = new Group(composite, SWT.NONE);
        this.group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        this.group.setLayout(new GridLayout());

        group.setText("System Configuration"); //$NON-NLS-1$
        // Without default permission the group gets the default-configuration title, replacing the
        // text set just above.
        if (!allowDefaultSystemConfiguration) {
            group.setText("Default System Configuration"); //$NON-NLS-1$
        }

        createSystemConfiguration(group);
    }

    /**
     * Checks the current properties and set the fields valid or invalid.
     */
    @Override
    protected void checkPage() {
        String message = null;
        boolean complete = true;

        // missing system configuration
        if (!defaultConfig.getSelection()) {
            if ("".equals(systemConfiguration)) {
                complete = false;
                message = "No SystemConfiguration selected"; //$NON-NLS-1$
            }
        }

        // A missing configuration file overrides any earlier message and always makes the page
        // incomplete.
        if (!isSystemConfiguration) {
            message = "no systemconfiguration file found! Check the CodePath for the current ExecutionFile or the SystemConfiguration Path in Windows -> Preferences..."; //$NON-NLS-1$
            complete = false;
        }

        // Interface conflicts are checked only if no earlier error was found, so at most one
        // message is shown.
        if (message == null) {
            // interface conflicts
            message = getInterfaceConflicts();
            if (message != null) {
                complete = false;
            }
        }

        setErrorMessage(message);
        setPageComplete(complete);
    }

    @Override
    public void performHelp() {
        // Opens a fixed help context rather than the page's own help id.
        PlatformUI.getWorkbench().getHelpSystem().displayHelp("de.vw.exam.client.execution.testrunner.SystemConfigurationWizard");
    }
}
