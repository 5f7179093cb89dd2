/*
 * Static helpers over the project tree: one finds or creates the root project, the other scans
 * several entity types for the highest serialize index in use. Both run queries on the given
 * session and expect it to be inside a transaction, because the root lookup may save a new
 * project.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.utilities.hibernate.DbSession;

import java.util.List;

/**
 * Queries on the project tree of a report database.
 */
public final class ProjectHome {

    /** Name of the root project a new database gets. */
    private static final String ROOT_NAME = "root"; //$NON-NLS-1$

    private ProjectHome() {
    }

    /**
     * Returns the project without a parent, creating it in a new database.
     *
     * @param session a session inside a transaction
     * @return the root project
     */
    public static Project getRootProject(final DbSession session) {
        // Takes the parentless project with the lowest id, so if several exist the result is
        // stable.
        final List<?> roots = session.createQuery("from Project p where p.parent is null order by p.id") //$NON-NLS-1$
            .setMaxResults(1).list();
        if (!roots.isEmpty()) {
            return (Project) roots.get(0);
        }
        final Project root = new Project();
        root.setName(ROOT_NAME);
        session.save(root);
        return root;
    }

    /**
     * @param session a session inside a transaction
     * @return the highest serialize index of the groups, tests, metadata and statistic items of
     *         the database, 0 if there are none
     */
    public static int findHighestSerializeValue(final DbSession session) {
        int highest = 0;
        for (final String entity : new String[] {"Grp", "Test", "Metadataitem", "Statisticdataitem"}) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            // max over an empty table returns null, which is skipped; otherwise the largest
            // maximum over the entity types wins. Example: Grp 12, Test 40 and no items gives 40.
            final Object max = session.createQuery("select max(e.serialize) from " + entity + " e").uniqueResult(); //$NON-NLS-1$ //$NON-NLS-2$
            if (max != null) {
                highest = Math.max(highest, ((Number) max).intValue());
            }
        }
        return highest;
    }
}
