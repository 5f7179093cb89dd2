/*
 * Answers questions about the suites in the exchange data that the parser singleton currently
 * holds. isActive combines three checks made through one shared adapter instance.
 * isCampaignWithDiffConfigs applies isActive to every suite of the loaded campaign and counts the
 * distinct configUUID values among the active suites.
 */
package de.vw.exam.client.execution.executionfile.control;

import java.util.HashSet;
import java.util.Set;

import de.vw.exam.client.execution.executionfile.adapter.ExecutionElementAdapter;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

/**
 * Questions the test run asks about the suites of the current execution file.
 */
public final class ExecutionFile {

    private static final ExecutionElementAdapter ADAPTER = new ExecutionElementAdapter();

    private ExecutionFile() {
    }

    /**
     * @param suite a suite
     * @return true if the suite is to be run: it has active test cases, runs above 0 and is not
     *         disabled by "run from here"
     */
    public static boolean isActive(final TestSuiteType suite) {
        // The checks are joined with &&, so getRuns and hasEnabledParts are asked only when the
        // checks before them pass.
        return ADAPTER.hasActiveParts(suite) && ADAPTER.getRuns(suite) > 0 && ADAPTER.hasEnabledParts(suite);
    }

    /**
     * @return true if the current file is a campaign whose suites to be run come from different
     *         model configurations (configUUID)
     */
    public static boolean isCampaignWithDiffConfigs() {
        final ExamExchangeDataType data = EXAMExchangeFileParser.getInstance().getExchangeData();
        // With no data loaded, or no campaign in it, the answer is false instead of a
        // NullPointerException.
        if (data == null || data.getTestCampaign() == null) {
            return false;
        }
        // The set keeps each configUUID once, so active suites that share a config count once; a
        // null configUUID counts as one more value.
        final Set<String> configs = new HashSet<>();
        for (final TestSuiteType suite : data.getTestCampaign().getTestSuite()) {
            if (isActive(suite)) {
                configs.add(suite.getConfigUUID());
            }
        }
        // Example: active suites with configs A, A and B give {A, B}, size 2, so true. A, A alone
        // gives false, and so does a campaign with no active suite.
        return configs.size() > 1;
    }
}
