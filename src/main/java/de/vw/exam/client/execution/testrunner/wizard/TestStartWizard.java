/*
 * Runs a wizard that optionally shows one start page and, on finish, records how many times the
 * campaign should run. At construction it checks the test suites held by the exchange-file parser
 * singleton against the given system-configuration data and keeps the first conflict message.
 * addPages hands that message to the start page together with the last system configuration from
 * preferences. The check resolves each suite's semicolon-separated system-configuration entries to
 * full scoped names and passes them, with the suite's own configuration item, to SystemConfigUtil.
 * performFinish reads the run count and, for repeat analyses, stores the report copy mode in
 * preferences.
 */
package de.vw.exam.client.execution.testrunner.wizard;

import de.vw.exam.client.common.core.debug.VersionedPathResolver;
import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.util.SystemConfigData;
import de.vw.exam.client.execution.testrunner.util.SystemConfigDataItem;
import de.vw.exam.client.execution.testrunner.util.SystemConfigUtil;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;
import de.vw.exam.shared.common.executionfile.model.TestCampaignType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

/**
 * @see org.eclipse.jface.wizard.Wizard
 */
public class TestStartWizard extends AbstractTestrunnerWizard {

    /** Start page. */
    private TestStartWizardPage testStartPage = null;

    /** Number of campaign runs. */
    private int campaignRuns = 0;

    /** Whether the start page is shown. */
    private boolean showTestStartPage = true;

    /** SysConfig Data. */
    private final SystemConfigData sysConfigData;

    /** Message about a conflicting interface assignment, or null. */
    private String conflictingInterfaceAssignment = null;

    /**
     * Default Constructor.
     */
    public TestStartWizard() {
        // With no configuration data, checkTestSuiteSystemConfigAssignment returns null for every
        // suite, so no conflict message is produced.
        this(true, null);
    }

    /**
     * Constructor.
     * @param showTestStartPage
     *            true = show wizard page
     * @param sysConfigData
     *            data of the sysConfig
     */
    public TestStartWizard(final boolean showTestStartPage, final SystemConfigData sysConfigData) {
        super();
        this.helpID = new StringBuilder("de.vw.exam.client.assistance.help.").append(this.getClass().getSimpleName())
            .toString();
        this.showTestStartPage = showTestStartPage;
        this.sysConfigData = sysConfigData;
        this.setNeedsProgressMonitor(true);
        // Computed once here, so changes to the exchange data after construction are not reflected
        // in the message passed to the page.
        conflictingInterfaceAssignment = checkDefaultSysConfigAssignmanet();
    }

    /**
     * checks if the current sysConfigData has assigned interfaces that are not for this system
     * @return the error message or null if no conflict
     */
    public String checkDefaultSysConfigAssignmanet() {
        EXAMExchangeFileParser exchangeFileParser = EXAMExchangeFileParser.getInstance();
        ExamExchangeDataType exchangeData = exchangeFileParser.getExchangeData();
        TestCampaignType testCampaign = exchangeData.getTestCampaign();
        // With a campaign, its suites are checked in order and the first conflict ends the search;
        // without one, the exchange data's single suite is checked. Suites with an empty
        // system-configuration string are skipped.
        if (testCampaign != null) {
            List<TestSuiteType> testSuites = exchangeData.getTestCampaign().getTestSuite();
            for (TestSuiteType testSuite : testSuites) {
                if (!testSuite.getSystemConfiguration().isEmpty()) {
                    String result = checkTestSuiteSystemConfigAssignment(exchangeData, testSuite);
                    if (result != null) {
                        // The helper's message is extended with the suite and campaign names so
                        // the user can locate the assignment.
                        return result + " in the SystemConfiguration assignment from the TestSuite '"
                            + testSuite.getName() + "' in the TestCampaign '" + testCampaign.getName() + "'";
                    }
                }
            }

        } else {
            TestSuiteType testSuite = exchangeData.getTestSuite();
            if (!testSuite.getSystemConfiguration().isEmpty()) {
                String result = checkTestSuiteSystemConfigAssignment(exchangeData, testSuite);
                if (result != null) {
                    return result + " in the SystemConfiguration assignment from the TestSuite '"
                        + testSuite.getName() + "'";
                }
            }
        }
        return null;
    }

    /**
     * check the assignment for a testsuite
     * @param exchangeData
     *            the EXAMExchange file
     * @param testSuite
     *            the TestSuite to check
     * @return the error message or null if no conflict
     */
    private String checkTestSuiteSystemConfigAssignment(ExamExchangeDataType exchangeData, TestSuiteType testSuite) {
        // Without configuration data no conflict can be detected, so null is returned.
        if (sysConfigData == null) {
            return null;
        }
        List<String> systemConfigFullScopeNamesFromTestSuite =
            getSystemConfigFullScopeNamesFromTestSuite(testSuite, exchangeData.getCodePath());
        // The suite's configuration item is looked up by its configuration UUID and compared with
        // the scoped names resolved under the exchange data's code path.
        SystemConfigDataItem testData = sysConfigData.get(testSuite.getConfigUUID());
        String result =
            SystemConfigUtil.getConflictingInterfaceAssignment(testData, systemConfigFullScopeNamesFromTestSuite,
                exchangeData.getCodePath());
        return result;

    }

    /**
     * Extract the scoped names for a SystemConfiguration added if availabe.
     * 
     * @param testSuite
     *            the testsuite
     * @param codePath
     *            the codepath
     * 
     * @return a list with the full names
     */
    public List<String> getSystemConfigFullScopeNamesFromTestSuite(final TestSuiteType testSuite, String codePath) {
        // Example: "X;Y" splits into two entries. Each entry yields a UUID through
        // SystemConfigUtil, a leading underscore is dropped, and the UUID is resolved to one full
        // scoped name, giving a list of two. The cache map is shared by all entries of one call.
        List<String> sysConfigFullScopeNames = new ArrayList<String>();
        try {
            Map<String, String> cache = new HashMap<String, String>();
            VersionedPathResolver vcHelper = new VersionedPathResolver(codePath, testSuite.getConfigUUID());
            String systemConfigurationsUUIDName = testSuite.getSystemConfiguration();
            String[] systemConfigurationsUUIDNameList = systemConfigurationsUUIDName.split(";");
            for (String uuidNameString : systemConfigurationsUUIDNameList) {
                String uuid = SystemConfigUtil.getUUIDFromUUIDName(uuidNameString);
                if (uuid.startsWith("_")) {
                    uuid = uuid.substring(1);
                }
                String fullScopedName = SystemConfigUtil.getFullScopedName(vcHelper, uuid, cache);
                sysConfigFullScopeNames.add(fullScopedName);
            }
            return sysConfigFullScopeNames;
        } catch (IOException e) {
            Log.logger(this).error("Could not add SystemConfiguration information. ", e);
        }
        return sysConfigFullScopeNames;
    }

    /**
     * {@inheritDoc}
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    @Override
    public void addPages() {
        // The page is added only when showTestStartPage is true; otherwise the wizard has no
        // pages.
        this.getShell().setSize(600, 700);
        this.setWindowTitle("Run");
        String systemConfiguration =
            Activator.getDefault().getPreferenceStore().getString("LastSystemConfiguration");

        // add page 1
        if (this.showTestStartPage) {
            this.testStartPage =
                new TestStartWizardPage(systemConfiguration, this.sysConfigData, conflictingInterfaceAssignment);
            this.addPage(this.testStartPage);
        }

        // Previous and Next buttons are shown even though at most one page exists.
        this.setForcePreviousAndNextButtons(true);
    }

    /**
     * {@inheritDoc}
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    @Override
    public boolean performFinish() {
        // Defaults to one run when no start page was shown; otherwise the page supplies the count
        // and finishes its own work.
        this.campaignRuns = 1;
        if (this.testStartPage != null) {
            this.campaignRuns = this.testStartPage.getCampaignRuns();
            this.testStartPage.finishPage();
        }

        // The report copy mode is saved by its enum name only for repeat analyses and only when
        // the start page exists to supply it.
        if (EXAMExchangeFileParser.getInstance().isRepeatAnalysis() && this.testStartPage != null) {
            AnalysisReportCopyMode reportCopyMode = this.testStartPage.getReportCopyMode();
            Activator.getDefault().getPreferenceStore()
                .setValue("RepeatAnalyisReportCopyMode", reportCopyMode.name());
        }

        return true;
    }

    /**
     * Get the number of Campaign runs.
     * @return number of runs
     */
    public int getCampaignRuns() {
        return this.campaignRuns;
    }

    @Override
    public void createPageControls(final Composite pageContainer) {
        super.createPageControls(pageContainer);
        // Registers help on the container shell only after the base class has created the page
        // controls.
        RCPTools.setExamHelp(this.getContainer().getShell(), this.helpID);
    }
}
