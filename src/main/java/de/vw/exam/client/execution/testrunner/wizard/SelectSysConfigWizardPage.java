/*
 * Page for choosing a system configuration before a run, optionally seeded by an execution
 * exchange file. The constructor parses that file and takes its code path as the search path.
 * createControl builds the inherited selection controls and validates once.
 * setSystemConfigurationPath swaps the path later and reloads the list if the controls already
 * exist.
 */
package de.vw.exam.client.execution.testrunner.wizard;

import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.util.SystemConfigData;
import de.vw.exam.client.utilities.util.image.ExamImageDescriptor;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.client.utilities.util.rcp.RCPTools;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class SelectSysConfigWizardPage extends AbstractSystemConfigurationWizardPage {

    public SelectSysConfigWizardPage(String systemconfig, String executionFilePath) {
        super("Select SystemConfiguration",//$NON-NLS-1$
                "Select SystemConfiguration",//$NON-NLS-1$
                ImageHelper.getImageDescriptor(new ExamImageDescriptor("de.vw.exam.client.execution.testrunner", "icons/wizban/assignsysconfig_wiz.png")),
                systemconfig,
                (SystemConfigData) null
            );

        // A null or empty path skips parsing; if the parser yields no exchange data, the code path
        // is left unchanged.
        if (executionFilePath != null && !executionFilePath.isEmpty()) {
            IFileStore execFileStore = EFS.getLocalFileSystem().fromLocalFile(new File(executionFilePath));
            EXAMExchangeFileParser fileParser = new EXAMExchangeFileParser();
            fileParser.parseExchangeFile(execFileStore);
            exchangeData = fileParser.getExchangeData();
            if (exchangeData != null) {
                this.systemConfigurationPath = exchangeData.getCodePath();
            }
        }
    }

    /**
     * The page is complete when a configuration is chosen, the loaded data shares one version
     * configuration, and no interface conflict is reported.
     */
    @Override
    protected void checkPage() {
        String message = null;
        boolean complete = true;

        // missing system configuration
        if ("".equals(systemConfiguration)) {
            complete = false;
            message = "No SystemConfiguration selected"; //$NON-NLS-1$
        }
        // This check runs after the empty check and overwrites its message when both apply.
        if ((sysConfigData != null) && (sysConfigData.getSingleVersionConfigUuid() == null)) {
            message = "The TestSuites are from different ModelConfigurations. It's not possible to define a default SystemConfiguration."; //$NON-NLS-1$
            complete = false;
        }

        // Interface conflicts are looked up only when no earlier error was found.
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
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout());
        container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        setControl(container);

        createSystemConfiguration(container);
        checkPage();
        RCPTools.setExamHelp(getControl(), getHelp());
    }

    @Override
    protected String getCodePath() {
        return systemConfigurationPath;
    }

    public void setSystemConfigurationPath(String path) {
        systemConfigurationPath = path;
        // Before the controls exist only the path is stored; afterwards the list and the cached
        // config data are reset and refilled from the new path.
        if (isControlCreated()) {
            // clear list and reset the config data to force a reload
            systemConfigurationList.clear();
            sysConfigData = null;
            addEXAMSystemConfigurations();
        }
    }
}
