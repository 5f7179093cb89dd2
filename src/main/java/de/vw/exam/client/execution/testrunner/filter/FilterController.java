/*
 * Applies one filter to one test suite. Everything in the suite is first deactivated, then the
 * filter activates what it keeps. If anything ends up active, the special admin groups and the
 * administrative cases inside active groups are switched back on through AdminCaseController.
 */
package de.vw.exam.client.execution.testrunner.filter;

import de.vw.exam.client.execution.executionfile.adapter.IExecutionStateAdapter;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.executionfile.model.TestGroupType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import org.eclipse.core.runtime.Platform;

/**
 * Controller for filter application
 */
public class FilterController {

    /**
     * Deactivates all TestCases according to a filter including triggering of
     * {@link AdminCaseController#activateSpecialAdminCases(TestSuiteType, IExecutionStateAdapter)}
     *
     * @param testSuite The intended test suite
     * @param filter    The active filter
     */
    public void filterTestCases(final TestSuiteType testSuite, final ITestSuiteFilter filter) {
        // The suite's state adapter is obtained through the platform adapter manager.
        final IExecutionStateAdapter adapter = Platform.getAdapterManager().getAdapter(testSuite, IExecutionStateAdapter.class);

        // Deactivation must come before filter.apply; in the opposite order it would overwrite the
        // activations the filter just made.
        adapter.setActivationState(testSuite, false);
        filter.apply(testSuite);

        // If the filter left nothing active, the admin groups and cases stay off, so an empty
        // filter result does not produce a run of administrative items alone.
        if (adapter.hasActiveParts(testSuite)) {
            final AdminCaseController acc = new AdminCaseController();

            // Group and case adapters are looked up by type using fresh model instances. The
            // special groups are activated first, so they count as having active parts when the
            // case pass looks for administrative cases.
            final IExecutionStateAdapter groupAdapter = Platform.getAdapterManager().getAdapter(new TestGroupType(), IExecutionStateAdapter.class);
            acc.activateSpecialAdminCases(testSuite, groupAdapter);

            final IExecutionStateAdapter adminCaseAdapter = Platform.getAdapterManager().getAdapter(new TestCaseType(), IExecutionStateAdapter.class);
            acc.activateUserAdminCases(testSuite, adminCaseAdapter, groupAdapter);
        }

    }

}
