/*
 * Opens one report database for a project stub. It builds a Hibernate session factory from the
 * stub's database kind, address and credentials, any extra settings and the data model's mapping
 * file, and lets Hibernate update the schema. A runtime failure during construction is not thrown;
 * it is recorded as an error status and the factory is left null. Sessions come from
 * createSession, which hands off to DbFactory once the connection has been disposed.
 */
package de.vw.exam.client.utilities.hibernate;

import de.vw.exam.client.utilities.hibernate.project.ProjectStub;

import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;
import org.hibernate.tool.hbm2ddl.SchemaValidator;

/**
 * One report database: a Hibernate session factory built from the settings of a
 * {@link ProjectStub} and the mapping file of its data model package. The schema is created or
 * updated from the mapping when the connection opens.
 */
public class DbConnection {

    /** Property that asks to check the schema against the mapping after it was updated. */
    public static final String SCHEMA_VALIDATION = "de.vw.exam.client.utilities.hibernate.schema.validation"; //$NON-NLS-1$

    /** Name of the mapping file inside the data model package. */
    private static final String MAPPING_FILE = "datamodel.hbm.xml"; //$NON-NLS-1$

    private static final String PLUGIN_ID = "de.vw.exam.client.execution.testrunner"; //$NON-NLS-1$

    private final IProject project;

    private SessionFactory sessionFactory;

    /**
     * Starts OK and is changed only by the constructor, so a disposed connection still reports OK;
     * this is how createSession tells a disposed connection from a failed one.
     */
    private IStatus status = Status.OK_STATUS;

    /**
     * Builds the session factory. Failures are kept in {@link #getStatus()}.
     *
     * @param project the key, a {@link ProjectStub}
     * @param properties extra settings, may be null
     * @param monitor progress, may be null
     */
    DbConnection(final IProject project, final Properties properties, final IProgressMonitor monitor) {
        this.project = project;
        // Two units of work: one once the configuration is built, one once the factory is built
        // and optionally validated. SubMonitor.convert also accepts a null monitor.
        final SubMonitor progress = SubMonitor.convert(monitor, "Connecting the report database", 2); //$NON-NLS-1$
        final Thread thread = Thread.currentThread();
        final ClassLoader previous = thread.getContextClassLoader();
        // Hibernate finds mapped classes and user types through the context class loader; in OSGi
        // that must be this bundle's loader.
        thread.setContextClassLoader(DbConnection.class.getClassLoader());
        try {
            // The cast sits inside the try, so a project that is not a ProjectStub ends as an
            // error status, not as an exception thrown to the caller.
            final Configuration configuration = configure((ProjectStub) project, properties);
            progress.worked(1);
            this.sessionFactory = configuration.buildSessionFactory();
            if (properties != null && Boolean.parseBoolean(properties.getProperty(SCHEMA_VALIDATION))) {
                // Runs only when the extra settings hold the validation key with the value true in
                // any letter case, and it checks the schema after the build has applied the
                // update.
                new SchemaValidator(configuration).validate();
            }
            progress.worked(1);
        } catch (final RuntimeException e) {
            this.status = new Status(IStatus.ERROR, PLUGIN_ID, "Cannot open report database: " + e.getMessage(), e); //$NON-NLS-1$
            // A validation failure comes after the factory exists, so the factory is closed here
            // and no open factory is left behind an error status.
            if (this.sessionFactory != null) {
                this.sessionFactory.close();
                this.sessionFactory = null;
            }
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    private static Configuration configure(final ProjectStub stub, final Properties properties) {
        final DbKind kind = stub.getKind();
        final Configuration configuration = new Configuration();
        configuration.setProperty(Environment.DIALECT, kind.getDialect());
        configuration.setProperty(Environment.DRIVER, kind.getDriver());
        configuration.setProperty(Environment.URL, kind.getUrl(stub.getSid(), stub.getSchema()));
        if (stub.getUser() != null) {
            configuration.setProperty(Environment.USER, stub.getUser());
        }
        if (stub.getPwd() != null) {
            configuration.setProperty(Environment.PASS, stub.getPwd());
        }
        if (stub.getSchema() != null && !stub.getSchema().isEmpty()) {
            configuration.setProperty(Environment.DEFAULT_SCHEMA, stub.getSchema());
        }
        configuration.setProperty(Environment.HBM2DDL_AUTO, "update"); //$NON-NLS-1$
        // Added after the defaults, so extra settings with the same keys replace the dialect, URL,
        // credentials or update mode.
        if (properties != null) {
            configuration.addProperties(properties);
        }
        // Example: a model package a.b.model gives the resource path a/b/model/datamodel.hbm.xml,
        // loaded through this bundle's class loader.
        final String mapping = stub.getModelPackage().replace('.', '/') + '/' + MAPPING_FILE;
        configuration.addResource(mapping, DbConnection.class.getClassLoader());
        return configuration;
    }

    /**
     * Opens a session; see {@link DbSession} for its transaction rules. A disposed connection hands
     * on to the open connection of its key, opening one if there is none, so entities loaded
     * through it stay usable.
     *
     * @return the new session
     */
    public DbSession createSession() {
        // A null factory with OK status only follows dispose. The call then passes to the key's
        // open connection, or to a new connection made with no extra settings.
        if (this.sessionFactory == null && !isInError()) {
            final DbConnection open = DbFactory.getDbConnection(this.project);
            return (open != null ? open : DbFactory.createDbConnection(this.project, null)).createSession();
        }
        return new DbSession(this, this.sessionFactory);
    }

    /**
     * @return the key this connection was made for
     */
    public IProject getProject() {
        return this.project;
    }

    /**
     * @return OK, or the error that kept the connection from opening
     */
    public IStatus getStatus() {
        return this.status;
    }

    /**
     * @return whether the connection could not be opened
     */
    public boolean isInError() {
        return !this.status.isOK();
    }

    /**
     * Closes the database and forgets this connection in {@link DbFactory}.
     */
    public void dispose() {
        // Removed from DbFactory before closing, and the factory is then nulled, so later
        // createSession calls on this object go through DbFactory; on a second dispose the null
        // check skips closing again.
        DbFactory.remove(this);
        if (this.sessionFactory != null) {
            this.sessionFactory.close();
            this.sessionFactory = null;
        }
    }
}
