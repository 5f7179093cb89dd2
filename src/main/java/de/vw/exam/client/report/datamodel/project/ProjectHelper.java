/*
 * Finds workspace projects that carry a report database configuration file and turns that file's
 * settings into a database key and connection. getProjects and getReportProjectNamed wrap
 * qualifying projects in ReportProject. getDatabaseKey reads the kind, host, port, service, schema
 * and credentials. getDbConnection reuses the factory's connection for that key or creates one. A
 * project counts only while its configuration file exists as a regular file.
 */
package de.vw.exam.client.report.datamodel.project;

import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbFactory;
import de.vw.exam.client.utilities.hibernate.DbKind;
import de.vw.exam.client.utilities.hibernate.project.ProjectStub;
import de.vw.exam.client.utilities.hibernate.project.configuration.ProjectConfigurationHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Finds the report projects of the workspace and connects to their databases.
 */
public final class ProjectHelper {

    /** Package of the report entities and their mapping file. */
    public static final String MODEL_PACKAGE = "de.vw.exam.client.report.datamodel"; //$NON-NLS-1$

    /**
     * No instances; every member is static.
     */
    private ProjectHelper() {
    }

    /**
     * @return the report projects of the workspace (open or closed)
     */
    public static IReportProject[] getProjects() {
        final List<IReportProject> result = new ArrayList<>();
        // Every project of the workspace root, open or closed, is checked on each call; nothing is
        // cached.
        for (final IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            if (isReportProject(project)) {
                result.add(new ReportProject(project));
            }
        }
        // Gives an empty array, never null, when no project qualifies.
        return result.toArray(new IReportProject[result.size()]);
    }

    /**
     * @param name a project name
     * @return the report project of this name, or null if there is none
     */
    public static IReportProject getReportProjectNamed(final String name) {
        // Null or empty names return null before the workspace is asked.
        if (name == null || name.isEmpty()) {
            return null;
        }
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        // getProject returns a handle even for a name with no project behind it, hence the exists
        // check.
        return project.exists() && isReportProject(project) ? new ReportProject(project) : null;
    }

    /**
     * Builds the database key from the project's configuration, as the database report target
     * does.
     *
     * @param reportProject the report project
     * @return the key of its database
     * @throws IllegalArgumentException if DBKIND or PORT is invalid
     */
    public static ProjectStub getDatabaseKey(final IReportProject reportProject) {
        final IProject project = reportProject.convert();
        final String port = ProjectConfigurationHelper.readReportPropertyFromConfigurationFile(project, "PORT"); //$NON-NLS-1$
        // String.valueOf turns a missing DBKIND into the text "null", which no enum constant can
        // be named, so DbKind.valueOf throws IllegalArgumentException as for any unknown kind.
        final String kind = ProjectConfigurationHelper.readReportPropertyFromConfigurationFile(project, "DBKIND"); //$NON-NLS-1$
        // A missing or empty PORT becomes -1. "1521" becomes 1521, while "abc" throws
        // NumberFormatException, itself an IllegalArgumentException.
        return new ProjectStub(DbKind.valueOf(String.valueOf(kind)), MODEL_PACKAGE,
            ProjectConfigurationHelper.readReportPropertyFromConfigurationFile(project, "HOST"), //$NON-NLS-1$
            port == null || port.isEmpty() ? -1 : Integer.parseInt(port),
            ProjectConfigurationHelper.readReportPropertyFromConfigurationFile(project, "SERVICE_OR_SID"), //$NON-NLS-1$
            ProjectConfigurationHelper.readReportPropertyFromConfigurationFile(project, "SCHEMA"), //$NON-NLS-1$
            ProjectConfigurationHelper.readReportPropertyFromConfigurationFile(project, "USER"), //$NON-NLS-1$
            ProjectConfigurationHelper.readReportPropertyFromConfigurationFile(project, "PWD")); //$NON-NLS-1$
    }

    /**
     * @param reportProject the report project
     * @return the open connection to its database, opened now if needed; check
     *         {@link DbConnection#isInError()}
     * @throws IllegalArgumentException if the configuration is invalid
     */
    public static DbConnection getDbConnection(final IReportProject reportProject) {
        final ProjectStub key = getDatabaseKey(reportProject);
        // The factory is asked first, so one key shares one connection; a new one is created, with
        // null as its second argument, only when none exists.
        final DbConnection connection = DbFactory.getDbConnection(key);
        return connection != null ? connection : DbFactory.createDbConnection(key, null);
    }

    private static boolean isReportProject(final IProject project) {
        final File file = ProjectConfigurationHelper.getConfigurationFile(project);
        // getConfigurationFile may give null; a directory or an absent file does not count.
        return file != null && file.isFile();
    }

    /**
     * A workspace project holding the configuration file.
     */
    private static final class ReportProject implements IReportProject {

        private final IProject project;

        ReportProject(final IProject project) {
            // The wrapped project never changes, and equality and hashing follow it.
            this.project = project;
        }

        @Override
        public IProject convert() {
            return this.project;
        }

        @Override
        public boolean equals(final Object other) {
            // Two wrappers of one project are equal, so fresh arrays from getProjects can be
            // matched against earlier ones.
            return other instanceof ReportProject && ((ReportProject) other).project.equals(this.project);
        }

        @Override
        public int hashCode() {
            return this.project.hashCode();
        }

        @Override
        public String toString() {
            // The project name is used wherever the wrapper is shown as text.
            return this.project.getName();
        }
    }
}
