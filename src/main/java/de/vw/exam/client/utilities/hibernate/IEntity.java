package de.vw.exam.client.utilities.hibernate;

/**
 * An object stored in a report database. It knows the session that loaded or saved it last and the
 * connection behind that session; both stay readable after the session is closed.
 */
public interface IEntity {

    /**
     * @return the connection of the database this entity lives in
     */
    DbConnection getDbConnection();

    /**
     * @return the session that loaded or saved this entity last (possibly closed by now)
     */
    DbSession getDbSession();

    /**
     * Binds the entity to a session; called by the session for every entity it loads or saves.
     *
     * @param session the session
     */
    void setDbSession(DbSession session);

    /**
     * @return whether changes of this entity may be written; sessions refuse to write or delete it
     *         otherwise
     */
    boolean isWritable();
}
