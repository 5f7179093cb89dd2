/*
 * Pushes valuations up a group tree inside one transaction. Starting from one group, it recomputes
 * that group's valuation from its child groups and tests, then moves to the parent, and repeats
 * until the root. It can then also refresh the report's valuation. Severity is the declaration
 * order of ValuationEnum.
 */
package de.vw.exam.client.report.datamodel.util;

import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.ReportHome;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbSession;

/**
 * Recomputes group valuations after tests changed.
 */
public final class ValuationUpdater {

    /** The single instance. */
    public static final ValuationUpdater instance = new ValuationUpdater();

    private ValuationUpdater() {
    }

    /**
     * Sets the valuation of the group and of every group above it to the most severe valuation of
     * its child groups and tests (INFO if none), in a session of its own.
     *
     * @param grpId the group
     * @param connection its database
     * @param updateReport whether the report valuation is recomputed as well
     */
    public void updateGroupValuationRecursive(final Long grpId, final DbConnection connection,
        final boolean updateReport) {
        final DbSession session = connection.createSession();
        try {
            session.beginTransaction();
            Grp grp = session.get(Grp.class, grpId);
            final Report report = grp.getReport();
            // The walk goes upward only. Each parent reads its children's stored valuations,
            // including the one set on the previous pass, while sibling groups off the path keep
            // whatever valuation they already hold.
            while (grp != null) {
                // Starting from INFO means a group with no children, no tests, or only null
                // valuations ends up INFO, and a constant declared before INFO can never win.
                ValuationEnum valuation = ValuationEnum.INFO;
                for (final Grp child : grp.getChildren()) {
                    valuation = max(valuation, child.getValuation());
                }
                for (final Test test : grp.getTests()) {
                    valuation = max(valuation, test.getValuation());
                }
                grp.setValuation(valuation);
                grp = grp.getParent();
            }
            if (updateReport) {
                report.setValuation(ReportHome.calculateReportValuation(report));
            }
            // If anything throws before this commit, the finally block still closes the session
            // and the changes are not committed here.
            session.commitTransaction();
        } finally {
            session.close();
        }
    }

    private static ValuationEnum max(final ValuationEnum a, final ValuationEnum b) {
        // A later ordinal counts as more severe. A null b is skipped, and on a tie the current
        // value a is kept.
        return b != null && b.ordinal() > a.ordinal() ? b : a;
    }
}
