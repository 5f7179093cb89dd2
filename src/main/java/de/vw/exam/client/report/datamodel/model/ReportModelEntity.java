/*
 * Common base of the report entities, keeping the database id and the session and connection an
 * entity is bound to. Equality uses class and id, and hashing uses only the class, so the hash
 * code stays stable when saving assigns an id. reload fetches the same row through another
 * session.
 */
package de.vw.exam.client.report.datamodel.model;

import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.hibernate.IEntity;

/**
 * Base of all report database entities: the id and the session/connection the entity is bound to.
 * Two entities are equal when they are of the same class and have the same id.
 */
public abstract class ReportModelEntity implements IEntity {

    /**
     * Has no setter here, and CopyUtil leaves it uncopied because it reads only fields declared
     * below this class.
     */
    private Long id;

    /**
     * Transient, so neither the session nor the connection is persisted or copied by CopyUtil.
     */
    private transient DbSession dbSession;

    private transient DbConnection dbConnection;

    /**
     * @return the database id, null before the entity is saved
     */
    public Long getId() {
        return this.id;
    }

    @Override
    public DbConnection getDbConnection() {
        return this.dbConnection;
    }

    @Override
    public DbSession getDbSession() {
        return this.dbSession;
    }

    @Override
    public void setDbSession(final DbSession session) {
        this.dbSession = session;
        // session must not be null; the connection is taken from it at once, so the two always
        // belong together.
        this.dbConnection = session.getDbConnection();
    }

    /**
     * Entities are writable unless a subclass says otherwise.
     */
    @Override
    public boolean isWritable() {
        return true;
    }

    /**
     * Loads this entity again in the given session.
     *
     * @param session an open session of the entity's database
     * @return the instance bound to that session, or null if the row is gone
     */
    public ReportModelEntity reload(final DbSession session) {
        return session.get(getClass(), this.id);
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        // An unsaved entity with a null id equals only itself, so two new entities of one class
        // never merge in a set.
        if (other == null || other.getClass() != getClass() || this.id == null) {
            return false;
        }
        return this.id.equals(((ReportModelEntity) other).id);
    }

    /**
     * The same for all entities of a class, so that it does not change when an entity is saved.
     */
    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
