/*
 * Runs one HQL query per call on a given report connection. Each call uses a fresh read-only
 * session that is opened, used and closed within the call.
 */
package de.vw.exam.client.utilities.hibernate.query;

import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.util.List;

/**
 * Runs HQL queries read-only in a session of its own on one report database.
 */
public class DatabaseQuery implements IQuery {

    private final DbConnection connection;

    /**
     * @param connection the database to query
     */
    public DatabaseQuery(final DbConnection connection) {
        this.connection = connection;
    }

    @Override
    public List<?> execute(final String hql) {
        final DbSession session = this.connection.createSession();
        // Read-only switches off flushing, so nothing loaded here is written back.
        session.setReadOnly();
        try {
            session.beginTransaction();
            final List<?> result = session.createQuery(hql).list();
            // Commit also closes the session by default, so the close in finally then does
            // nothing. The finally still closes the session if the query throws.
            session.commitTransaction();
            return result;
        } finally {
            session.close();
        }
    }
}
