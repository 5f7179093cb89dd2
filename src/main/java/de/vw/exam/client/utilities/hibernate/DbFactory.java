/*
 * Keeps a process-wide registry of open database connections keyed by project handle, so code that
 * only holds a project can find its connection again. createDbConnection builds a DbConnection and
 * registers it only when it did not end in error. getDbConnection looks the connection up, and
 * remove, called from within the package, drops it. All three touch the shared map only while
 * holding the class lock, so threads see a consistent map.
 */
package de.vw.exam.client.utilities.hibernate;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Keeps one open {@link DbConnection} per database, keyed by the project that describes it.
 */
public final class DbFactory {

    /**
     * Keyed by IProject equality, so two ProjectStub keys with the same settings hit the same
     * entry. It is a plain HashMap guarded by the class lock, so touch it only inside the
     * synchronized methods.
     */
    private static final Map<IProject, DbConnection> CONNECTIONS = new HashMap<>();

    private DbFactory() {
    }

    /**
     * @param project the key
     * @return the open connection for this key, or null if there is none
     */
    public static synchronized DbConnection getDbConnection(final IProject project) {
        return CONNECTIONS.get(project);
    }

    /**
     * Opens a connection with the default settings.
     *
     * @param project the key; a {@link de.vw.exam.client.utilities.hibernate.project.ProjectStub}
     * @param monitor progress of building the connection, may be null
     * @return the new connection; check {@link DbConnection#isInError()}
     */
    public static DbConnection createDbConnection(final IProject project, final IProgressMonitor monitor) {
        // Delegates to the synchronized overload, so it needs no lock of its own.
        return createDbConnection(project, null, monitor);
    }

    /**
     * Opens a connection. A connection that works is kept for {@link #getDbConnection(IProject)}
     * until it is disposed; one in error is returned but not kept.
     *
     * @param project the key; a {@link de.vw.exam.client.utilities.hibernate.project.ProjectStub}
     * @param properties extra settings, may be null; {@link DbConnection#SCHEMA_VALIDATION} "true"
     *            checks the schema against the mapping
     * @param monitor progress of building the connection, may be null
     * @return the new connection; check {@link DbConnection#isInError()}
     */
    public static synchronized DbConnection createDbConnection(final IProject project, final Properties properties,
        final IProgressMonitor monitor) {
        // The connection is built while the class lock is held, so other threads calling get or
        // create wait until it is done.
        final DbConnection connection = new DbConnection(project, properties, monitor);
        if (!connection.isInError()) {
            // A second successful create for an equal key replaces the entry, and getDbConnection
            // then returns the newer connection.
            CONNECTIONS.put(project, connection);
        }
        return connection;
    }

    /**
     * Forgets a disposed connection.
     *
     * @param connection the connection
     */
    static synchronized void remove(final DbConnection connection) {
        // Removes by value, so the caller needs no key; if the connection is not in the map,
        // nothing changes.
        CONNECTIONS.values().remove(connection);
    }
}
