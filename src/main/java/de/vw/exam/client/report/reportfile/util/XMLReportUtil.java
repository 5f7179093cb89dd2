/*
 * Derives overview figures from a parsed result file: outcome counts, a flat error list and the
 * run's duration. The counts and the error list both start from getTests, which flattens the group
 * tree depth-first in report order; the duration looks only at top-level groups. All methods are
 * static and keep no state, so they can be called in any order.
 */
package de.vw.exam.client.report.reportfile.util;

import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.reportfile.model.reportfile.ErrorType;
import de.vw.exam.client.report.reportfile.model.reportfile.ExamResultDataType;
import de.vw.exam.client.report.reportfile.model.reportfile.GrpType;
import de.vw.exam.client.report.reportfile.model.reportfile.TestCaseType;
import de.vw.exam.client.utilities.util.util.TimeCalculator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Figures of a result file for the test run overview.
 */
public final class XMLReportUtil {

    /** The duration text when no group of the report has ended. */
    private static final String UNKNOWN_DURATION = "--:--:--:--"; //$NON-NLS-1$

    /**
     * The order of this array fixes each count's index in getValuationCounts' result: 0 INFO, 1
     * PASS, 2 OPEN, 3 FAIL.
     */
    private static final ValuationEnum[] COUNTED = {ValuationEnum.INFO, ValuationEnum.PASS, ValuationEnum.OPEN,
        ValuationEnum.FAIL};

    private XMLReportUtil() {
    }

    /**
     * Counts the test cases of all groups, at any depth, by valuation.
     *
     * @param report the report
     * @return the counts of INFO, PASS, OPEN and FAIL test cases; ERROR counts as FAIL
     */
    public static int[] getValuationCounts(final ExamResultDataType report) {
        final int[] counts = new int[COUNTED.length];
        for (final TestCaseType test : getTests(report)) {
            // ERROR is mapped before the lookup, so tests valued PASS, ERROR, FAIL and INFO give
            // {1, 1, 0, 2}.
            final String valuation = ValuationEnum.ERROR.name().equals(test.getValuation()) ? ValuationEnum.FAIL.name()
                    : test.getValuation();
            for (int i = 0; i < COUNTED.length; i++) {
                if (COUNTED[i].name().equals(valuation)) {
                    counts[i]++;
                }
            }
        }
        return counts;
    }

    /**
     * @param report the report
     * @return the errors of all test cases with their test case, in report order
     */
    public static List<ErrorTestPair> getErrors(final ExamResultDataType report) {
        final List<ErrorTestPair> errors = new ArrayList<>();
        for (final TestCaseType test : getTests(report)) {
            for (final ErrorType error : test.getErrors()) {
                errors.add(new ErrorTestPair(test, error));
            }
        }
        return errors;
    }

    /**
     * The time from the start of the report to the end of its last top-level group, a group ending
     * at its start time plus its execution time.
     *
     * @param report the report
     * @return the duration "dd:HH:mm:ss", or "--:--:--:--" if no group has ended
     */
    public static String getReportDuration(final ExamResultDataType report) {
        // Requires a start time and result data on the report; if either is missing, a
        // NullPointerException is thrown.
        final Date start = report.getStarttime().toGregorianCalendar().getTime();
        Date end = null;
        for (final GrpType group : report.getResultData().getGrp()) {
            final long seconds = TimeCalculator.toSeconds(group.getExecutionTime());
            // A group with no time or with negative seconds is skipped; if every group is skipped,
            // end stays null and the unknown text is returned.
            if (group.getTime() != null && seconds >= 0) {
                // Example: a group started at 10:00:00 whose execution time converts to 90 seconds
                // ends at 10:01:30; the latest end among the top-level groups is kept.
                final Date groupEnd = new Date(group.getTime().toGregorianCalendar().getTimeInMillis() + seconds * 1000);
                if (end == null || groupEnd.after(end)) {
                    end = groupEnd;
                }
            }
        }
        return end == null ? UNKNOWN_DURATION : TimeCalculator.getDuration(start, end);
    }

    private static List<TestCaseType> getTests(final ExamResultDataType report) {
        final List<TestCaseType> tests = new ArrayList<>();
        for (final GrpType group : report.getResultData().getGrp()) {
            collectTests(group, tests);
        }
        return tests;
    }

    private static void collectTests(final GrpType group, final List<TestCaseType> tests) {
        for (final Object item : group.getGrpOrTestCaseOrTestCaseStub()) {
            // Entries of any type other than the two matched here are ignored.
            if (item instanceof TestCaseType test) {
                tests.add(test);
            } else if (item instanceof GrpType child) {
                // Recursing before moving to the next sibling keeps a nested group's test cases in
                // document order, between the entries around it.
                collectTests(child, tests);
            }
        }
    }
}
