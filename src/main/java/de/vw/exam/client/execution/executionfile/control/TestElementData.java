/*
 * Walks the given campaign, suite, group or test case once, in the constructor, and sums the
 * figures the getters return later. Nothing is recomputed, so changes to the tree afterwards are
 * not seen. count recurses downward, multiplying the runs of each suite, group and case into
 * outerRuns, and adds the product to the active or the inactive total at each test case. Only the
 * elapsed time depends on later calls: it is measured from a start that defaults to construction
 * time and can be reset through getActualTime(Date).
 */
package de.vw.exam.client.execution.executionfile.control;

import java.util.Date;

import de.vw.exam.client.utilities.util.util.TimeCalculator;
import de.vw.exam.shared.common.executionfile.model.TestCampaignType;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.executionfile.model.TestGroupType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

/**
 * Figures of an element of the execution tree, taken when the object is made: how many test case
 * runs it plans (each case's runs times the runs of the groups and suite above it, up to the
 * element), how many are deactivated, the expected duration and the time elapsed since a start.
 * Exception groups below the element are left out: they only run after an exception. Times are
 * written "DD:HH:MM:SS".
 */
public class TestElementData {

    private int testCaseCount;

    private int inactiveTestCaseCount;

    /**
     * A counter, not a flag: each active test case without a usable expected time adds one,
     * however many runs it has.
     */
    private int missingTimeInformation;

    /**
     * Only active cases with a known time add to this, each weighted by its total runs.
     */
    private long expectedSeconds;

    private Date start = new Date();

    /**
     * @param element a campaign, suite, group or test case
     */
    public TestElementData(final Object element) {
        // outerRuns starts at 1, so the element's own runs are the first factor. top marks the
        // element that was passed in, which lets an exception group be counted when it is itself
        // the element asked about.
        count(element, 1, true);
    }

    private void count(final Object element, final int outerRuns, final boolean top) {
        if (element instanceof TestCampaignType) {
            for (final TestSuiteType suite : ((TestCampaignType) element).getTestSuite()) {
                count(suite, outerRuns, false);
            }
        } else if (element instanceof TestSuiteType) {
            final TestSuiteType suite = (TestSuiteType) element;
            // Integer.parseInt throws NumberFormatException on a null or non-numeric runs value,
            // which aborts the constructor. Example: a suite with runs 2, holding a group with
            // runs 3 and a case with runs 4, gives 2*3*4 = 24 planned runs.
            final int runs = outerRuns * Integer.parseInt(suite.getRuns());
            for (final TestGroupType group : suite.getTestGroup()) {
                count(group, runs, false);
            }
        } else if (element instanceof TestGroupType) {
            final TestGroupType group = (TestGroupType) element;
            // An exception group nested below the element is skipped together with all its
            // children. The comparison is case-sensitive, and a group with a null type counts as a
            // normal group.
            if (top || !"exception".equals(group.getType())) { //$NON-NLS-1$
                final int runs = outerRuns * Integer.parseInt(group.getRuns());
                for (final Object child : group.getTestGroupOrTestCase()) {
                    count(child, runs, false);
                }
            }
        } else if (element instanceof TestCaseType) {
            final TestCaseType testCase = (TestCaseType) element;
            // Inactive cases are multiplied the same way, so the inactive count is in runs, not in
            // cases. Any state other than exactly "active" counts as inactive.
            final int runs = outerRuns * Integer.parseInt(testCase.getRuns());
            if ("active".equals(testCase.getState())) { //$NON-NLS-1$
                this.testCaseCount += runs;
                final long seconds = TimeCalculator.toSeconds(testCase.getExpectedTime());
                // A negative result is taken as a missing expected time. Such a case still counts
                // in testCaseCount but adds nothing to the duration, so the expected duration then
                // leaves those runs out.
                if (seconds < 0) {
                    this.missingTimeInformation++;
                } else {
                    // The product is computed in long because seconds is long; for example, 24
                    // runs of 90 seconds add 2160.
                    this.expectedSeconds += runs * seconds;
                }
            } else {
                this.inactiveTestCaseCount += runs;
            }
        }
    }

    /**
     * @return the planned test case runs of the active test cases
     */
    public int getTestCaseCount() {
        return this.testCaseCount;
    }

    /**
     * @return the test case runs left out because their test cases are deactivated
     */
    public int getInactiveTestCaseCount() {
        return this.inactiveTestCaseCount;
    }

    /**
     * @return true if any active test case has no expected time
     */
    public boolean isMissingTimeInformation() {
        return this.missingTimeInformation > 0;
    }

    /**
     * @return the number of active test cases without an expected time
     */
    public int getMissingTimeInformation() {
        return this.missingTimeInformation;
    }

    /**
     * @return the summed expected time of the active test case runs, "DD:HH:MM:SS"
     */
    public String getExpectedDuration() {
        return TimeCalculator.formatDuration(this.expectedSeconds);
    }

    /**
     * @return the time since the start (by default since this object was made), "DD:HH:MM:SS"
     */
    public String getActualTime() {
        // Math.max keeps the result at zero when the start lies in the future; the integer
        // division drops partial seconds.
        return TimeCalculator.formatDuration(Math.max(0, (System.currentTimeMillis() - this.start.getTime()) / 1000));
    }

    /**
     * Sets the start and returns the time since then.
     *
     * @param startTime the start
     * @return the time since the start, "DD:HH:MM:SS"
     */
    public String getActualTime(final Date startTime) {
        // The new start is kept, so later calls of getActualTime() also measure from it.
        this.start = startTime;
        return getActualTime();
    }
}
