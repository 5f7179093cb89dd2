package de.vw.exam.client.execution.testrunner.teachandreplay;

import de.vw.exam.client.common.core.links.DatabaseNotConnectedException;
import de.vw.exam.client.common.core.links.InvalidLinkTargetException;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.report.common.links.LinkFactory;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Teachdata;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.util.log.Log;

/**
 * This class provides the teach data to be used by test cases.
 */
public class ReplayDataProvider {
    /** Singleton instance */
    private static ReplayDataProvider instance;

    /** Current test data instance */
    private Teachdata currentData;
    /** Current test data link */
    private String currentLink;

    /**
     * Constructor
     */
    private ReplayDataProvider() {
        // An empty link never equals a usable suite link, because getReplayData returns before the
        // cache check for blank links.
        currentLink = "";
        currentData = null;
    }

    /**
     * Returns the singleton instance.
     * 
     * @return the singleton instance.
     */
    public static ReplayDataProvider getInstance() {
        if (instance == null) {
            instance = new ReplayDataProvider();
        }
        return instance;
    }

    /**
     * Retrieves the teach data for the {@link TestRunData#getAktTestSuiteData()}.
     * 
     * @return the current teach data or <code>null</code>.
     */
    public Teachdata getReplayData() {
        final String link = TestRunData.getInstance().getAktTestSuiteData().getTestSuite().getReplayData();
        // A missing or blank link yields null and leaves the cached link and data untouched.
        if ((link == null) || link.trim().isEmpty()) {
            return null;
        }
        // The cache is keyed only by the link string, so a repeated link is not resolved again.
        if (link.equals(currentLink)) {
            return currentData;
        }

        // The link is recorded before resolving, so a link that fails to resolve or is not a
        // Report is cached with null data until the link changes.
        currentLink = link;
        currentData = null;

        ReportModelEntity entity = null;
        try {
            entity = LinkFactory.resolveLink(link);
        } catch (final InvalidLinkTargetException e) {
            Log.logger(this).error("Could not retrieve replay data. ", e);
            return null;
        } catch (final DatabaseNotConnectedException e) {
            Log.logger(this).error("Could not retrieve replay data. ", e);
            return null;
        }
        if ((entity != null) && (entity instanceof Report)) {
            Report report = (Report) entity;

            // The report is reloaded in a fresh session so its teach data is read within that
            // session's transaction.
            final DbSession session = report.getDbConnection().createSession();
            session.setAutoFlushAtCommit(false);
            session.beginTransaction();
            // Reload object in same session!
            try {
                report = report.reload(session);
                currentData = report.getTeachData();
            } finally {
                // Committing in finally ends the transaction even when the reload or the teach
                // data access throws.
                session.commitTransaction();
            }
        }

        return currentData;
    }

    /**
     * Mutator method for the teach data.
     * 
     * @param data
     *            the current teach data.
     */
    public void setReplayData(final Teachdata data) {
        // Together with setCurrentLink this seeds the cache: getReplayData returns this data while
        // the suite's link equals the current link.
        currentData = data;
    }

    /**
     * Mutator method for the data link.
     * 
     * @param link
     *            the current data link to set.
     */
    public void setCurrentLink(final String link) {
        currentLink = link;
    }
}
