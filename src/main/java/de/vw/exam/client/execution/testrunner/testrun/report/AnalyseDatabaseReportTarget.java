package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.report.datamodel.ProjectHome;
import de.vw.exam.client.utilities.hibernate.DbFactory;
import de.vw.exam.client.utilities.hibernate.DbSession;

/**
 * Overwrite DatabaseReportTarget to generate new report for test analysis project.
 *
 */
public class AnalyseDatabaseReportTarget extends DatabaseReportTarget {

    public AnalyseDatabaseReportTarget() {
        super();
        // Relies on project as left by the superclass constructor.
        initSerialize();
    }


    /**
     * Initializes the serialize key for the data model.
     */
    private void initSerialize() {
        if (project == null) { // Can not init when no project was found
            return;
        }

        DbSession session = DbFactory.getDbConnection(project).createSession();
        session.setReadOnly();
        try {
            session.beginTransaction();
            // The next serialize value is one above the highest stored, e.g. 41 gives 42.
            serialize = ProjectHome.findHighestSerializeValue(session) + 1;
        } catch (Exception e) {
            // On failure serialize keeps its previous value; the transaction is still committed in
            // finally.
            error("Unable to initialize AnalyseDatabaseReportTarget", e);
        } finally {
            session.commitTransaction();
        }
    }


    @Override
    public ITestSuiteReportTarget getNewReport() {
        return new AnalyseDbTestSuiteReportTarget(this);
    }

}
