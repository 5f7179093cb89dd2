/*
 * Builds and resolves text links to report entities. createLink finds the workspace report project
 * whose database key matches the entity's connection, then combines the encoded project name, the
 * entity's simple class name and its id. resolveLink splits such a link and resolves the class in
 * the model package. It then finds the project by its decoded name, opens its connection and loads
 * the entity by id in a read-only session.
 */
package de.vw.exam.client.report.common.links;

import de.vw.exam.client.common.core.links.DatabaseNotConnectedException;
import de.vw.exam.client.common.core.links.InvalidLinkTargetException;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.report.datamodel.project.IReportProject;
import de.vw.exam.client.report.datamodel.project.ProjectHelper;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Links to report database entities, of the form {@code examreport://<report project>/<entity
 * class>/<id>} (the project name percent-encoded).
 */
public final class LinkFactory {

    private static final String PREFIX = "examreport://"; //$NON-NLS-1$

    private LinkFactory() {
    }

    /**
     * @param entity a saved entity
     * @return the link, or null if no report project of the workspace holds the entity's database
     */
    public static String createLink(final ReportModelEntity entity) {
        // This key is compared with each project's database key to find the project that owns the
        // entity; the first match wins.
        final Object key = entity.getDbConnection().getProject();
        for (final IReportProject project : ProjectHelper.getProjects()) {
            try {
                if (ProjectHelper.getDatabaseKey(project).equals(key)) {
                    final String name = URLEncoder.encode(project.convert().getName(), StandardCharsets.UTF_8)
                        .replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
                    return PREFIX + name + '/' + entity.getClass().getSimpleName() + '/' + entity.getId();
                }
            } catch (final IllegalArgumentException e) {
                // a project with a broken configuration holds no database
            }
        }
        return null;
    }

    /**
     * Loads the entity a link names, connecting to its report project's database if needed.
     *
     * @param link a link made by {@link #createLink(ReportModelEntity)}
     * @return the entity, loaded in a session that is closed again
     * @throws InvalidLinkTargetException if the link is malformed or its entity does not exist
     * @throws DatabaseNotConnectedException if the report project is missing or its database cannot
     *             be opened
     */
    public static ReportModelEntity resolveLink(final String link)
        throws InvalidLinkTargetException, DatabaseNotConnectedException {
        // A null or foreign link becomes an empty array, so it fails the part count below like any
        // other malformed link.
        final String[] parts = link == null || !link.startsWith(PREFIX) ? new String[0]
            : link.substring(PREFIX.length()).split("/"); //$NON-NLS-1$
        if (parts.length != 3) {
            throw new InvalidLinkTargetException("Not a report link: " + link); //$NON-NLS-1$
        }
        final Class<? extends ReportModelEntity> type;
        final long id;
        try {
            // The simple class name is resolved in the model package. asSubclass throws
            // ClassCastException for a class that is not a ReportModelEntity, and that case is
            // reported like a malformed link.
            type = Class.forName(ProjectHelper.MODEL_PACKAGE + '.' + parts[1]).asSubclass(ReportModelEntity.class);
            id = Long.parseLong(parts[2]);
        } catch (final ClassNotFoundException | ClassCastException | NumberFormatException e) {
            throw new InvalidLinkTargetException("Not a report link: " + link); //$NON-NLS-1$
        }
        // Decoding reverses createLink's encoding, so %20 becomes a space again.
        final String projectName = URLDecoder.decode(parts[0], StandardCharsets.UTF_8);
        final IReportProject project = ProjectHelper.getReportProjectNamed(projectName);
        if (project == null) {
            throw new DatabaseNotConnectedException("No report project " + projectName); //$NON-NLS-1$
        }
        final DbConnection connection;
        try {
            connection = ProjectHelper.getDbConnection(project);
        } catch (final IllegalArgumentException e) {
            throw new DatabaseNotConnectedException("Invalid configuration of report project " + projectName); //$NON-NLS-1$
        }
        if (connection.isInError()) {
            throw new DatabaseNotConnectedException(connection.getStatus().getMessage());
        }
        final DbSession session = connection.createSession();
        session.setReadOnly();
        final ReportModelEntity entity;
        try {
            session.beginTransaction();
            // The lookup returns null when no row has this id, which is handled below.
            entity = session.get(type, Long.valueOf(id));
        } finally {
            // Committing in finally ends the transaction even when the lookup throws.
            session.commitTransaction();
        }
        if (entity == null) {
            throw new InvalidLinkTargetException("The report element of " + link + " no longer exists"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return entity;
    }
}
