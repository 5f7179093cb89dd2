/*
 * Lists the supported report database kinds and gives, per kind, the JDBC driver class name and
 * the Hibernate dialect class name. It also builds the JDBC URL from the database file and the
 * schema.
 */
package de.vw.exam.client.utilities.hibernate;

/**
 * The kinds of report database. A report project's configuration names one in its DBKIND entry.
 */
public enum DbKind {

    /**
     * An embedded H2 database: SERVICE_OR_SID is the database file path as H2 takes it (without the
     * ".mv.db" ending; absolute, or starting with "~/" for the user's home); HOST and PORT are unused.
     */
    H2("org.h2.Driver", "org.hibernate.dialect.H2Dialect");

    private final String driver;

    private final String dialect;

    DbKind(final String driver, final String dialect) {
        this.driver = driver;
        this.dialect = dialect;
    }

    /**
     * @return the JDBC driver class name
     */
    public String getDriver() {
        return this.driver;
    }

    /**
     * @return the Hibernate dialect class name
     */
    public String getDialect() {
        return this.dialect;
    }

    /**
     * Builds the JDBC URL. MODE=LEGACY keeps the identity functions Hibernate 3 uses for native
     * ids; a schema, if given, is created when missing.
     *
     * @param sid the database file
     * @param schema the schema, or null/empty for the default one
     * @return the JDBC URL
     */
    public String getUrl(final String sid, final String schema) {
        // Example: sid "~/reports/db" and schema "REP" give
        // "jdbc:h2:~/reports/db;MODE=LEGACY;INIT=CREATE SCHEMA IF NOT EXISTS REP". A null or empty
        // schema leaves the URL ending at MODE=LEGACY.
        String url = "jdbc:h2:" + sid + ";MODE=LEGACY"; //$NON-NLS-1$ //$NON-NLS-2$
        if (schema != null && !schema.isEmpty()) {
            // The schema name is inserted as given, so it must be a plain SQL identifier.
            url += ";INIT=CREATE SCHEMA IF NOT EXISTS " + schema; //$NON-NLS-1$
        }
        return url;
    }
}
