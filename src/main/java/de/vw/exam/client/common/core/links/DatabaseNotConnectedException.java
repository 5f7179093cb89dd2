/*
 * Checked exception that carries only a message, thrown when a report database link cannot be
 * followed because the database is not connected.
 */
package de.vw.exam.client.common.core.links;

/**
 * A link into the report database cannot be resolved because the database is not connected.
 */
public class DatabaseNotConnectedException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what was not connected
     */
    public DatabaseNotConnectedException(final String message) {
        super(message);
    }
}
