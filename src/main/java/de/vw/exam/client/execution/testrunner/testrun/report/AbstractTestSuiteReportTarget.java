/*
 * Base class for report targets of a single test suite. initReport stores the report path that
 * getReportPath returns later. Helper methods read the suite's version configuration and pass
 * metadata items to addMetaDataItem: the model configuration name and UUID, the date of the last
 * code synchronization, and resolved names for the system configuration UUIDs. Read failures are
 * logged through error and not thrown, so some items may be missing.
 */
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.common.core.debug.VersionedPathResolver;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.util.SystemConfigUtil;
import de.vw.exam.client.utilities.util.file.CodeSyncDateReader;
import de.vw.exam.client.utilities.util.log.Logger;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract report target for one test suite.
 *
 */
public abstract class AbstractTestSuiteReportTarget extends AbstractContainedReportTarget implements ITestSuiteReportTarget {

    /**
     * Stays null until initReport runs.
     */
    protected String reportPath;

    protected AbstractTestSuiteReportTarget(IReportTarget target) {
        super(target);
    }


    protected AbstractTestSuiteReportTarget(IReportTarget target, Logger logger) {
        super(target, logger);
    }


    @Override
    public String getReportPath() {
        return reportPath;
    }


    @Override
    public void initReport(
        TestSuiteType testSuite,
        String testrunSignature,
        String reportPath,
        Date startTime)
    {
        // Only the path is kept here; the other parameters are left to subclasses.
        this.reportPath = reportPath;
    }


    /**
     * Add the codesync information as metadata item
     *
     * @param testSuite
     * @param category
     * @param codeSyncGroupName
     * @param rerunDate
     */
    protected void addCodeSyncMetadataitem(final TestSuiteType testSuite, final String category,
        final String codeSyncGroupName, final String rerunDate) {
        try {
            String versionConfigUuid = testSuite.getConfigUUID();
            // The date is looked up by sync group and suite configuration UUID. If reading or
            // parsing fails, the error is logged and no item is added.
            String date = CodeSyncDateReader.readFormatted(codeSyncGroupName, versionConfigUuid);
            if (rerunDate == null) {
                addMetaDataItem("Date of last code synchronization", date, category);
            } else {
                addMetaDataItem("Date of last code synchronization (Rerun at: " + rerunDate + ")", date, category);
            }
        } catch (IOException | NumberFormatException e) {
            error("Could not add CodeSync information. ", e);
        }
    }


    /**
     * @param testSuite
     * @param category
     * @param data
     * @param codeSyncGroupName
     * @param rerunDate
     */
    protected void addSysConfigMetadataitem(final TestSuiteType testSuite, final String category,
        final TestRunData data,final String codeSyncGroupName, final String rerunDate) {
        try {
                // One cache is passed to every getFullScopedName call in the loop, so earlier
                // results can be reused.
                Map<String, String> cache = new HashMap<>();
                for (String uuid : data.getSystemConfiguration()) {
                    // strip a leading underscore prefix from the uuid
                    final String realUuid = uuid.startsWith("_") ? uuid.substring(1) : uuid; //$NON-NLS-1$
                    String versionConfigUuid = testSuite.getConfigUUID();
                    VersionedPathResolver vcHelper = new VersionedPathResolver(codeSyncGroupName, versionConfigUuid);
                    String name = SystemConfigUtil.getFullScopedName(vcHelper, realUuid, cache);

                    // The key is the UUID without its prefix; for example, "_abc" gives the key
                    // "abc", with the resolved name as the value.
                    if (rerunDate == null) {
                        addMetaDataItem(realUuid, name, category);
                    } else {
                        addMetaDataItem(realUuid, name + " (Rerun at: " + rerunDate + ")", category);
                    }
                }
        } catch (IOException e) {
            error("Could not add SystemConfiguration information. ", e);
        }
    }


    /**
     * Adds the ModelConfig metadataitems.
     *
     * @param testSuite
     * @param category
     */
    protected void addModelConfigMetadataitem(final TestSuiteType testSuite, final String category) {
        // Unlike the test case variant, the suite is given directly and the caller chooses the
        // category.
        String versionConfigUuid = testSuite.getConfigUUID();
        String versionConfigName = testSuite.getConfigName();

        addMetaDataItem("ModelConfiguration Name", versionConfigName, category);
        addMetaDataItem("ModelConfiguration UUID", versionConfigUuid, category);
    }

}
