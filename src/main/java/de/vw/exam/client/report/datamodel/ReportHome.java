/*
 * Static helpers on reports: one derives an overall valuation from the tests of the report's
 * groups, the other looks up tests by test case id with a query.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.util.List;

/**
 * Queries and computations on reports.
 */
public final class ReportHome {

    private ReportHome() {
    }

    /**
     * @param report a report bound to an open session
     * @return the most severe valuation of the report's tests, INFO if there is none
     */
    public static ValuationEnum calculateReportValuation(final Report report) {
        ValuationEnum result = ValuationEnum.INFO;
        for (final Grp grp : report.getGrps()) {
            for (final Test test : grp.getTests()) {
                // Keeps the valuation with the highest ordinal, starting from INFO, so a report
                // with no valued tests stays INFO; only tests of groups in the report's group set
                // are seen.
                if (test.getValuation() != null && test.getValuation().ordinal() > result.ordinal()) {
                    result = test.getValuation();
                }
            }
        }
        return result;
    }

    /**
     * @param report the report
     * @param testCaseId the test case id
     * @param session a session inside a transaction
     * @return the tests of the report with this test case id, in the order they were reported
     */
    @SuppressWarnings("unchecked")
    public static List<Test> findTestByReportAndTestCaseId(final Report report, final String testCaseId,
        final DbSession session) {
        // Positional parameters 0 and 1 bind the report id and the test case id; the report must
        // already have an id, and ties in serialize fall back to id order.
        return session.createQuery("from Test t where t.grp.report.id = ? and t.testCaseId = ? order by t.serialize, t.id") //$NON-NLS-1$
            .setLong(0, report.getId().longValue()).setString(1, testCaseId).list();
    }
}
