/*
 * Adds the suite-only operations to the element adapter; the factory hands out one shared instance
 * for every suite.
 */
package de.vw.exam.client.execution.executionfile.adapter;

import java.util.Collections;
import java.util.List;

import de.vw.exam.shared.common.executionfile.model.TestCampaignType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

/**
 * The adapter of test suites: the element adapter plus the suite-only operations.
 */
public class TestSuiteAdapter extends ExecutionElementAdapter implements ITestSuiteAdapter {

    @Override
    public void moveTestSuite(final Object element, final boolean up) {
        final Object parent = getParent(element);
        // The inherited getParent also serves ITestSuiteAdapter. A suite outside a campaign has a
        // parent that is not a campaign, or none, so it is left in place.
        if (!(parent instanceof TestCampaignType)) {
            return;
        }
        final List<TestSuiteType> suites = ((TestCampaignType) parent).getTestSuite();
        final int index = suites.indexOf(element);
        final int other = up ? index - 1 : index + 1;
        // indexOf gives -1 for a suite not in the list, and e.g. index 0 moving up gives other -1,
        // so nothing is swapped in either case. The swap changes the campaign's own list.
        if (index >= 0 && other >= 0 && other < suites.size()) {
            Collections.swap(suites, index, other);
        }
    }

    @Override
    public String getSystemConfiguration(final Object element) {
        // The element must be a TestSuiteType; anything else throws ClassCastException.
        return ((TestSuiteType) element).getSystemConfiguration();
    }

    @Override
    public void setSystemConfiguration(final Object element, final String systemConfiguration) {
        ((TestSuiteType) element).setSystemConfiguration(systemConfiguration);
    }

    @Override
    public String getVersionConfigUUID(final Object element) {
        return ((TestSuiteType) element).getConfigUUID();
    }
}
