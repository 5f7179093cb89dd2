/*
 * Base class for report targets of a single test case. Through its superclass it passes the target
 * description and deferred deletion on to a wrapped IReportTarget. It also adds helpers that walk
 * up the execution hierarchy to the enclosing test suite and that turn type names into measurement
 * types.
 */
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.report.datamodel.enumeration.MeasurementType;
import de.vw.exam.shared.common.executionfile.model.IHierarchicalExecutionObject;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.executionfile.model.TestGroupType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

/**
 * Abstract report target for one test case.
 *
 */
public abstract class AbstractTestCaseReportTarget extends AbstractContainedReportTarget implements ITestCaseReportTarget {

    protected static final String ZIP_EXTENSION = ".gz"; //$NON-NLS-1$


    /**
     * Construct with its target
     *
     * @param target
     */
    public AbstractTestCaseReportTarget(IReportTarget target) {
        super(target);
    }

    /**
     * Adds the suite's configuration name and UUID under the category ModelConfiguration; nothing
     * is added when no enclosing suite is found.
     */
    protected void addModelConfigMetadataitem(final TestCaseType testCaseType) {
        String category = "ModelConfiguration";

        TestSuiteType parentTestSuite = getParentTestSuite(testCaseType);
        if (parentTestSuite != null) {
            String versionConfigUuid = parentTestSuite.getConfigUUID();
            String versionConfigName = parentTestSuite.getConfigName();

            addMetaDataItem("ModelConfiguration Name", versionConfigName, category);
            addMetaDataItem("ModelConfiguration UUID", versionConfigUuid, category);
        }
    }

    protected static TestSuiteType getParentTestSuite(final IHierarchicalExecutionObject testEntity) {
        IHierarchicalExecutionObject parent = testEntity.getParent();
        // Skips any depth of nested groups; for example, case → group → group → suite ends at the
        // suite.
        while (parent instanceof TestGroupType) {
            parent = parent.getParent();
        }
        // A null parent returns null because instanceof is false for null; any other parent that
        // is neither a group nor a suite causes a ClassCastException.
        return (TestSuiteType) parent;
    }

    /**
     * Maps a type name to its {@link MeasurementType}, UNKNOWN if none matches.
     *
     * @param type
     * @return the measurement type
     */
    protected MeasurementType getMeasurementType(final String type) {
        // Both a null name and a name that matches no constant yield UNKNOWN.
        if (type == null) {
            return MeasurementType.UNKNOWN;
        }

        MeasurementType measureType = MeasurementType.valueOfIgnoreCase(type);

        if (measureType == null) {
            measureType = MeasurementType.UNKNOWN;
        }
        return measureType;
    }

}
