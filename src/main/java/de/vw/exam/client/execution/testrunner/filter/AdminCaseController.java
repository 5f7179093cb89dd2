package de.vw.exam.client.execution.testrunner.filter;

import de.vw.exam.client.execution.executionfile.adapter.IExecutionStateAdapter;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.executionfile.model.TestGroupType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

/**
 * Applies the rules that lead to an activation of administrative items of the test campaign tree
 */
public class AdminCaseController {

    /**
     * Activates the initialization, deInitialization and exception groups after the application of a filter.
     *
     * @param testSuite    The target test suite
     * @param groupAdapter The adapter to apply changes
     */
    public void activateSpecialAdminCases(final TestSuiteType testSuite, final IExecutionStateAdapter groupAdapter) {
        // Groups are matched by exact, case-sensitive name and activated whatever the filter
        // decided for them.
        for (TestGroupType group : testSuite.getTestGroup()) {
            String name = group.getName();
            if ("initialization".equals(name) || "deInitialization".equals(name) || "exception".equals(name)) {
                groupAdapter.setActivationState(group, true);
                groupAdapter.updateHierarchy(group);
            }
        }
    }

    /**
     * Selects all remaining administrativeCase-test items
     *
     * @param testSuite         The target test suite
     * @param adminCaseAdapter  the execution state adapter for {@link TestCaseType}s
     * @param groupAdapter      the execution state adapter for {@link TestGroupType}s
     */
    public void activateUserAdminCases(final TestSuiteType testSuite, final IExecutionStateAdapter adminCaseAdapter,
                                       final IExecutionStateAdapter groupAdapter) {
        // Only top-level groups are iterated here; nested groups are reached by the recursive
        // overload.
        for (TestGroupType group : testSuite.getTestGroup()) {
            activateUserAdminCases(group, adminCaseAdapter, groupAdapter);
        }
    }


    /**
     * Selects all remaining administrativeCase-test items
     *
     * @param group             The target test group
     * @param adminCaseAdapter  The execution state adapter for {@link TestCaseType}s
     * @param groupAdapter      The execution state adapter for {@link TestGroupType}s
     */
    private void activateUserAdminCases(final TestGroupType group, final IExecutionStateAdapter adminCaseAdapter,
                                        final IExecutionStateAdapter groupAdapter) {
        // A group without active parts is skipped together with its subgroups, so administrative
        // cases are only activated next to cases that remain active.
        if (!groupAdapter.hasActiveParts(group)) {
            // no active parts - nothing to activate in this group
            return;
        }

        // Entries are expected to be either TestGroupType or TestCaseType; anything that is not a
        // group is cast to a test case.
        for (Object obj : group.getTestGroupOrTestCase()) {
            if (obj instanceof TestGroupType) {
                activateUserAdminCases((TestGroupType) obj, adminCaseAdapter, groupAdapter);
            } else {
                final TestCaseType t = (TestCaseType) obj;
                if ("administrativeCase".equals(t.getType()) || "administrativeCase".equals(t.getType())) {
                    adminCaseAdapter.setActivationState(t, true);
                    adminCaseAdapter.updateHierarchy(t);
                }
            }
        }
    }
}
