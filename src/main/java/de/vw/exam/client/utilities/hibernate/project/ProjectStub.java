/*
 * Describes one report database as an Eclipse project object, so it can be the IProject key of the
 * connection registry and be passed wherever a project is expected. It holds the kind, the package
 * of the mapped classes, host, port, database file or service, schema, user and password. Equality
 * rests on these settings rather than on the project path, which is the same for every stub.
 */
package de.vw.exam.client.utilities.hibernate.project;

import de.vw.exam.client.utilities.hibernate.DbKind;

import java.util.Objects;

import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.runtime.IPath;

/**
 * Stands for a report database as a project handle: it carries the connection settings and is the
 * key of {@link de.vw.exam.client.utilities.hibernate.DbFactory}. Two stubs with the same settings
 * are equal. It is not part of any workspace.
 */
public class ProjectStub extends Project {

    private final DbKind kind;

    private final String modelPackage;

    private final String host;

    private final int port;

    private final String sid;

    private final String schema;

    private final String user;

    private final String pwd;

    /**
     * @param kind the database kind
     * @param modelPackage the package of the mapped entity classes and their mapping file
     * @param host the host
     * @param port the port, -1 if none
     * @param sid the service, SID or (embedded) database file
     * @param schema the schema, may be empty
     * @param user the user
     * @param pwd the password
     */
    public ProjectStub(final DbKind kind, final String modelPackage, final String host, final int port,
        final String sid, final String schema, final String user, final String pwd) {
        // Every stub gets the path /reportdatabase and no workspace, so the path cannot tell stubs
        // apart.
        super(IPath.ROOT.append("reportdatabase"), null); //$NON-NLS-1$
        this.kind = kind;
        this.modelPackage = modelPackage;
        this.host = host;
        this.port = port;
        this.sid = sid;
        this.schema = schema;
        this.user = user;
        this.pwd = pwd;
    }

    /**
     * @return the database kind
     */
    public DbKind getKind() {
        return this.kind;
    }

    /**
     * @return the package of the mapped entity classes and their mapping file
     */
    public String getModelPackage() {
        return this.modelPackage;
    }

    /**
     * @return the service, SID or (embedded) database file
     */
    public String getSid() {
        return this.sid;
    }

    /**
     * @return the schema, may be empty
     */
    public String getSchema() {
        return this.schema;
    }

    /**
     * @return the user
     */
    public String getUser() {
        return this.user;
    }

    /**
     * @return the password
     */
    public String getPwd() {
        return this.pwd;
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof ProjectStub)) {
            return false;
        }
        final ProjectStub o = (ProjectStub) other;
        // Compares all eight settings, including the password; the project path inherited from
        // Project plays no part.
        return this.kind == o.kind && this.port == o.port && Objects.equals(this.modelPackage, o.modelPackage)
            && Objects.equals(this.host, o.host) && Objects.equals(this.sid, o.sid)
            && Objects.equals(this.schema, o.schema) && Objects.equals(this.user, o.user)
            && Objects.equals(this.pwd, o.pwd);
    }

    @Override
    public int hashCode() {
        // The password is left out of the hash, yet equal stubs still get equal hashes. Stubs that
        // differ only in the password share a hash bucket but stay separate keys.
        return Objects.hash(this.kind, this.modelPackage, this.host, this.port, this.sid, this.schema, this.user);
    }

    @Override
    public String toString() {
        // Shows only kind and database, e.g. "H2:~/reports/db", so user and password do not appear
        // in the text.
        return this.kind + ":" + this.sid; //$NON-NLS-1$
    }
}
