/*
 * Wraps one Hibernate session, so callers run a transaction and query and store entities through
 * it. Each session's interceptor binds loaded entities back to their DbSession and blocks updates
 * and deletes of entities that are not writable. A per-thread slot remembers the session whose
 * transaction the thread is running, and later sessions of the same connection borrow its JDBC
 * connection. The expected order is construction by the connection, then beginTransaction, the
 * work, and commitTransaction or rollbackTransaction, which by default also close the session.
 */
package de.vw.exam.client.utilities.hibernate;

import java.io.Serializable;

import org.hibernate.CallbackException;
import org.hibernate.EmptyInterceptor;
import org.hibernate.FlushMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.type.Type;

/**
 * One Hibernate session with at most one running transaction. By default committing also closes
 * the session ({@link #setAutoCloseAtCommit(boolean)}) and flushes the changes
 * ({@link #setAutoFlushAtCommit(boolean)}). Every entity the session loads or saves is bound to it.
 * A session opened while another session of its connection runs a transaction on the same thread
 * shares that session's JDBC connection: its commit or rollback also ends the other transaction's
 * work written so far (the other session still commits or rolls back its own later work), and
 * closing it leaves the JDBC connection open.
 */
public class DbSession {

    /** Per thread, the session whose transaction began there first and still runs. */
    private static final ThreadLocal<DbSession> RUNNING = new ThreadLocal<>();

    /**
     * Compared by identity with the running session's connection to decide whether the JDBC
     * connection can be shared.
     */
    private final DbConnection connection;

    private final Session session;

    /**
     * The thread that opened the session; isSessionValidForCurrentThread compares it with the
     * caller, so the running session is only borrowed by work on the same thread.
     */
    private final Thread thread;

    /**
     * Null until beginTransaction. It is kept after commit or rollback, when isActive then reports
     * false.
     */
    private Transaction transaction;

    /**
     * Read by both commit and rollback. With it off, the caller must call close() itself.
     */
    private boolean autoCloseAtCommit = true;

    DbSession(final DbConnection connection, final SessionFactory factory) {
        this.connection = connection;
        final DbSession running = RUNNING.get();
        // Shares the JDBC connection only when the thread's running session belongs to the same
        // DbConnection, is still open and is still inside its transaction; otherwise Hibernate
        // opens a connection of its own. Each Hibernate session gets its own Binder pointing at
        // this DbSession.
        this.session = running != null && running.connection == connection && running.isSessionValidForCurrentThread()
            ? factory.openSession(running.session.connection(), new Binder(this)) : factory.openSession(new Binder(this));
        this.thread = Thread.currentThread();
    }

    /**
     * @return the connection this session belongs to
     */
    public DbConnection getDbConnection() {
        return this.connection;
    }

    /**
     * Starts a transaction.
     */
    public void beginTransaction() {
        this.transaction = this.session.beginTransaction();
        // RUNNING is not cleared on commit or close. An entry whose session was closed or whose
        // transaction ended fails isSessionValidForCurrentThread and is replaced here, so the slot
        // holds the first session with a live transaction on the thread.
        if (RUNNING.get() == null || !RUNNING.get().isSessionValidForCurrentThread()) {
            RUNNING.set(this);
        }
    }

    /**
     * Commits the running transaction; closes the session afterwards (also when the commit fails)
     * unless auto close is off.
     */
    public void commitTransaction() {
        try {
            // With no active transaction nothing is committed, but the session is still closed.
            if (isInsideTransaction()) {
                this.transaction.commit();
            }
        } finally {
            // Runs even when commit throws; close then rolls back a transaction that is still
            // active.
            if (this.autoCloseAtCommit) {
                close();
            }
        }
    }

    /**
     * Rolls the running transaction back; closes the session afterwards unless auto close is off.
     */
    public void rollbackTransaction() {
        try {
            if (isInsideTransaction()) {
                this.transaction.rollback();
            }
        } finally {
            if (this.autoCloseAtCommit) {
                close();
            }
        }
    }

    /**
     * @return whether a transaction is running
     */
    public boolean isInsideTransaction() {
        return this.transaction != null && this.transaction.isActive();
    }

    /**
     * @param autoClose whether committing closes the session (default true)
     */
    public void setAutoCloseAtCommit(final boolean autoClose) {
        this.autoCloseAtCommit = autoClose;
    }

    /**
     * @param autoFlush whether changes are written (at commit and before queries); false for
     *            read-only work (default true)
     */
    public void setAutoFlushAtCommit(final boolean autoFlush) {
        // MANUAL stops Hibernate from flushing at commit and before queries; an explicit flush()
        // still writes.
        this.session.setFlushMode(autoFlush ? FlushMode.AUTO : FlushMode.MANUAL);
    }

    /**
     * Makes the session read-only: changes are never written.
     */
    public void setReadOnly() {
        setAutoFlushAtCommit(false);
    }

    /**
     * @return whether this session is open, runs a transaction and belongs to the calling thread
     */
    public boolean isSessionValidForCurrentThread() {
        // False after close, on another thread, or once the transaction was committed or rolled
        // back. The result decides both whether a new session borrows this one's connection and
        // whether the RUNNING entry is replaced.
        return this.session.isOpen() && this.thread == Thread.currentThread() && isInsideTransaction();
    }

    /**
     * Stores a new entity and binds it to this session.
     *
     * @param entity the entity
     */
    public void save(final IEntity entity) {
        this.session.save(entity);
        // The entity is bound here because the interceptor binds entities only on load, not on
        // save.
        entity.setDbSession(this);
    }

    /**
     * Deletes an entity.
     *
     * @param entity the entity
     */
    public void delete(final IEntity entity) {
        // Writability is checked by the interceptor's onDelete; a write-protected entity makes the
        // delete fail with CallbackException.
        this.session.delete(entity);
    }

    /**
     * Loads an entity of this database into this session.
     *
     * @param <T> the entity type
     * @param type the entity class
     * @param id the id
     * @return the entity bound to this session, or null if it no longer exists
     */
    public <T extends IEntity> T get(final Class<T> type, final Serializable id) {
        // Session.get returns null for a missing row, and cast passes null through. A freshly
        // loaded entity is bound to this session by the interceptor's onLoad.
        return type.cast(this.session.get(type, id));
    }

    /**
     * Writes the pending changes.
     */
    public void flush() {
        this.session.flush();
    }

    /**
     * @param hql an HQL query
     * @return the query
     */
    public Query createQuery(final String hql) {
        return this.session.createQuery(hql);
    }

    /**
     * @param name a query named in the mapping
     * @return the query
     */
    public Query getNamedQuery(final String name) {
        return this.session.getNamedQuery(name);
    }

    /**
     * Closes the session, rolling back a transaction still running.
     */
    public void close() {
        if (this.session.isOpen()) {
            if (isInsideTransaction()) {
                // Uncommitted work is rolled back before the Hibernate session is closed; calling
                // close on a closed session does nothing.
                this.transaction.rollback();
            }
            this.session.close();
        }
    }

    /**
     * Binds every entity the session loads to it, and refuses to write entities that are not
     * writable.
     */
    private static final class Binder extends EmptyInterceptor {

        private static final long serialVersionUID = 1L;

        /**
         * Transient: the interceptor is Serializable through EmptyInterceptor, but the owner is
         * not serialized with it.
         */
        private final transient DbSession owner;

        Binder(final DbSession owner) {
            this.owner = owner;
        }

        @Override
        public boolean onLoad(final Object entity, final Serializable id, final Object[] state,
            final String[] propertyNames, final Type[] types) {
            if (entity instanceof IEntity) {
                ((IEntity) entity).setDbSession(this.owner);
            }
            // False tells Hibernate the loaded state was not modified.
            return false;
        }

        @Override
        public boolean onFlushDirty(final Object entity, final Serializable id, final Object[] currentState,
            final Object[] previousState, final String[] propertyNames, final Type[] types) {
            // Runs for each changed entity during flush, and throwing aborts the flush. Only
            // updates and deletes are checked; saving a new entity goes through EmptyInterceptor's
            // onSave.
            checkWritable(entity);
            return false;
        }

        @Override
        public void onDelete(final Object entity, final Serializable id, final Object[] state,
            final String[] propertyNames, final Type[] types) {
            checkWritable(entity);
        }

        private static void checkWritable(final Object entity) {
            if (entity instanceof IEntity && !((IEntity) entity).isWritable()) {
                throw new CallbackException(entity + " is write protected"); //$NON-NLS-1$
            }
        }
    }
}
