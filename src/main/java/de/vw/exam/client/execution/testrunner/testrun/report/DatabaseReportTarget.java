/*
 * Connects a test run's report output to a report database. Construction reads the report project
 * name from the preference store, reads that project's connection properties, builds a project
 * stub and reuses or creates a database connection for it. Any failure leaves the handle null. The
 * handle is shared with the per-suite targets made by getNewReport, and dispose closes the
 * connection only when a handle exists. A counter hands out ascending indexes for report elements
 * until resetIndex restarts it.
 */
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.report.datamodel.EnhancedReportDataModelPlugin;
import de.vw.exam.client.report.datamodel.project.IReportProject;
import de.vw.exam.client.report.datamodel.project.ProjectHelper;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbFactory;
import de.vw.exam.client.utilities.hibernate.DbKind;
import de.vw.exam.client.utilities.hibernate.project.ProjectStub;
import de.vw.exam.client.utilities.hibernate.project.configuration.ProjectConfigurationHelper;

import java.util.Properties;

import org.eclipse.core.resources.IProject;

public class DatabaseReportTarget extends AbstractDeletingReportTarget {

  /** Database connection to report database */
  protected IProject project;

  /** Used for deterministic serialisation of subtests, measures and other report elements */
  protected int serialize;

  /** Default constructor. Initializes database connection if possible */
  public DatabaseReportTarget() {

    // initReportDatabase catches every Throwable, so construction never fails; callers must check
    // getReportHandle for null.
    initReportDatabase();

    // used to ensure a proper and deterministic serialization of generated report data
    serialize = 0;
  }

  private void initReportDatabase() {

    try {
      String name =
          Activator.getDefault().getPreferenceStore().getString("ReportTargetName");
      IReportProject targetReportProject = ProjectHelper.getReportProjectNamed(name);
      if (targetReportProject == null) {
        error("Could not create database connection to report target. No report project given or project does not exist"); //$NON-NLS-1$
        return;
      }

      IProject targetProject = targetReportProject.convert();

      String port = ProjectConfigurationHelper.readReportPropertyFromConfigurationFile(targetProject, "PORT");
      String schema = ProjectConfigurationHelper.readReportPropertyFromConfigurationFile(targetProject, "SCHEMA");
      String sid = ProjectConfigurationHelper.readReportPropertyFromConfigurationFile(targetProject, "SERVICE_OR_SID");
      String user = ProjectConfigurationHelper.readReportPropertyFromConfigurationFile(targetProject, "USER");
      String pwd = ProjectConfigurationHelper.readReportPropertyFromConfigurationFile(targetProject, "PWD");
      String server = ProjectConfigurationHelper.readReportPropertyFromConfigurationFile(targetProject, "HOST");
      // valueOf throws when DBKIND is absent or unknown; the catch below then clears the handle.
      DbKind type = DbKind.valueOf(ProjectConfigurationHelper.readReportPropertyFromConfigurationFile(targetProject, "DBKIND"));

      // A missing or empty PORT leaves -1 in the stub, while a non-numeric value throws and ends
      // in the catch.
      int portNumber = -1;
      if (port != null && !port.isEmpty()) {
        portNumber = Integer.parseInt(port);
      }

      project = new ProjectStub(type, "de.vw.exam.client.report.datamodel", server, portNumber, sid, schema, user, pwd);

      // An existing connection for an equal stub is reused; only when none exists is a new one
      // created, with schema validation switched on.
      DbConnection dbConnection = DbFactory.getDbConnection(project);
      if (dbConnection == null) {
        Properties props = new Properties();
        props.setProperty("de.vw.exam.client.utilities.hibernate.schema.validation", Boolean.TRUE.toString());
        dbConnection = DbFactory.createDbConnection(project, props, null);
      }

      if (dbConnection.isInError()) {
        error("Error creating DB-Connection - " + dbConnection.getStatus().getMessage(), null); // $NON-NLS-1$
        // Clearing the handle makes dispose return early and shows callers that no database is
        // usable.
        project = null;
      }

      // the write right checks of the report data model are switched off for this connection
      EnhancedReportDataModelPlugin.getDefault().disableModelWriteRightChecks();

    } catch (Throwable e) {

      error("Error creating report connection", e); //$NON-NLS-1$
      project = null;
    }
  }

  @Override
  public void dispose() {
    if (project == null) {
      return;
    }

    try {
      // The connection is looked up again from the stub rather than held as a field.
      DbConnection connection = DbFactory.getDbConnection(project);
      if (connection != null) {
        connection.dispose();
        connection = null;
      }
    } catch (Throwable e) {

      error("Error closing report connection", e); //$NON-NLS-1$
    }
  }


  @Override
  public ITestSuiteReportTarget getNewReport() {
    // Each suite target gets this instance, so all suites share one handle and one index counter.
    return new DatabaseTestSuiteReportTarget(this);
  }

  @Override
  public String getTargetDescription() {
    return "database"; //$NON-NLS-1$
  }

  public Object getReportHandle() {
    return project;
  }

  public void resetIndex() {
    serialize = 0;
  }

  /**
   * Post-increment: after resetIndex, successive calls return 0, 1, 2 and so on.
   */
  public int getNextIndex() {
    return serialize++;
  }

}
