/*
 * Deep-copies a report by reflection in two passes, then saves the copy in the destination
 * project's session. The first pass, copy, creates each entity with its no-argument constructor,
 * records it in copies and order, copies plain values, and descends into collections and owned
 * references. The second pass, copyReferences, points every other entity reference at the copy of
 * its target. isIncluded uses selectedTests to drop unselected tests, their errors and groups left
 * without them. The map, list and selection are never cleared, so each instance serves one import.
 */
package de.vw.exam.client.report.datamodel.util;

import de.vw.exam.client.report.datamodel.Error;
import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.Project;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.hibernate.HibernateException;
import org.hibernate.lob.BlobImpl;

/**
 * Copies a report with everything it holds (groups, tests, subtests, errors, metadata,
 * attachments, statistics, model messages, steps, measure data, measurements and teach data) into
 * a project.
 */
public class CopyUtil {

    /** References that own the referenced entity, so it is copied along. */
    private static final Set<String> OWNED_REFERENCES = Set.of("teachdata", "tracecursor"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Identity keys make each loaded source object get exactly one copy, even when several
     * collections reach it, whatever its equals says.
     */
    private final Map<ReportModelEntity, ReportModelEntity> copies = new IdentityHashMap<>();

    /**
     * Creation order: an entity is added before the entities reached through it, so the report
     * comes first, then its groups, and so on.
     */
    private final List<ReportModelEntity> order = new ArrayList<>();

    /**
     * Ids of the tests to keep; null means everything is copied.
     */
    private Set<Long> selectedTests;

    /**
     * Copies the whole report.
     *
     * @param source the report
     * @param destination the project, bound to the session (inside a transaction) the copy is saved in
     * @param monitor progress, may be null
     * @return the copy, saved in the destination's session
     */
    public Report importReport(final Report source, final Project destination, final IProgressMonitor monitor) {
        return importReport(source, null, destination, monitor);
    }

    /**
     * Copies the report with only the given tests, the groups holding them and their errors.
     *
     * @param source the report
     * @param tests the tests to copy; null copies all
     * @param destination the project, bound to the session (inside a transaction) the copy is saved in
     * @param monitor progress, may be null
     * @return the copy, saved in the destination's session
     */
    public Report importReport(final Report source, final Set<Test> tests, final Project destination,
        final IProgressMonitor monitor) {
        final SubMonitor progress = SubMonitor.convert(monitor, "Copying report", 2); //$NON-NLS-1$
        // Ids rather than objects are kept, so tests loaded in any session match the reloaded ones
        // by id.
        if (tests != null) {
            this.selectedTests = new HashSet<>();
            for (final Test test : tests) {
                this.selectedTests.add(test.getId());
            }
        }
        // A separate read-only session on the source's connection holds the source graph and stays
        // open until the end, so collections can still be loaded while copying.
        final DbSession reader = source.getDbConnection().createSession();
        reader.setReadOnly();
        try {
            reader.beginTransaction();
            final Report copy = (Report) copy(source.reload(reader));
            // References are resolved only after the whole graph is copied, so a link to an entity
            // copied later, such as a test's link to its group, still finds that copy.
            for (final Map.Entry<ReportModelEntity, ReportModelEntity> entry : this.copies.entrySet()) {
                copyReferences(entry.getKey(), entry.getValue());
            }
            copy.setProject(destination);
            // A fresh random UUID keeps the copy distinct from the source report.
            copy.setUuid(UUID.randomUUID().toString());
            copy.setIsRunning(Boolean.TRUE);
            progress.worked(1);
            final DbSession target = destination.getDbSession();
            // Entities are saved in creation order, each after the one that led to it. Committing
            // the destination transaction is left to the caller.
            for (final ReportModelEntity entity : this.order) {
                target.save(entity);
            }
            progress.worked(1);
            // Only the read transaction is committed here. On failure nothing is committed, and
            // the finally block still closes the reader.
            reader.commitTransaction();
            return copy;
        } catch (final ReflectiveOperationException | SQLException e) {
            // Reflection and blob errors are wrapped in an unchecked HibernateException that names
            // the report.
            throw new HibernateException("Cannot copy report " + source.getName(), e); //$NON-NLS-1$
        } finally {
            reader.close();
        }
    }

    /**
     * Copies the values of an entity, then its owned entities; references are set afterwards.
     */
    private ReportModelEntity copy(final ReportModelEntity source) throws ReflectiveOperationException, SQLException {
        // Returns the copy already made for an object seen before, which also ends cycles.
        if (this.copies.containsKey(source)) {
            return this.copies.get(source);
        }
        final Constructor<? extends ReportModelEntity> constructor = source.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        final ReportModelEntity copy = constructor.newInstance();
        // Registered before any field is read, so a path leading back to this source returns this
        // copy instead of recursing again.
        this.copies.put(source, copy);
        this.order.add(copy);
        final List<Field> children = new ArrayList<>();
        for (final Field field : getFields(source.getClass())) {
            final Object value = field.get(source);
            // Collections and owned references wait until all plain values are set. A null owned
            // reference waits too and is then skipped.
            if (value instanceof Collection || OWNED_REFERENCES.contains(field.getName())) {
                children.add(field);
            } else if (value instanceof Blob) {
                final Blob blob = (Blob) value;
                // Blob positions start at 1. The whole content is read into memory and wrapped in
                // a new BlobImpl, and the int cast requires the length to fit in an int.
                field.set(copy, new BlobImpl(blob.getBytes(1, (int) blob.length())));
            } else if (value instanceof double[]) {
                // Cloned, so the copy never shares its array with the source.
                field.set(copy, ((double[]) value).clone());
            } else if (!(value instanceof ReportModelEntity)) {
                field.set(copy, value);
            }
        }
        for (final Field field : children) {
            final Object value = field.get(source);
            if (value instanceof ReportModelEntity) {
                field.set(copy, copy((ReportModelEntity) value));
            } else if (value != null) {
                @SuppressWarnings("unchecked")
                final Collection<Object> target = (Collection<Object>) field.get(copy);
                for (final Object element : (Collection<?>) value) {
                    // Each element is taken to be an entity; excluded ones are neither copied nor
                    // added.
                    if (isIncluded(element)) {
                        target.add(copy((ReportModelEntity) element));
                    }
                }
            }
        }
        return copy;
    }

    /**
     * Points the references of a copy to the copies of the referenced entities; a reference to an
     * entity outside the copy becomes null.
     */
    private void copyReferences(final ReportModelEntity source, final ReportModelEntity copy)
        throws IllegalAccessException {
        for (final Field field : getFields(source.getClass())) {
            final Object value = field.get(source);
            if (value instanceof ReportModelEntity && !OWNED_REFERENCES.contains(field.getName())) {
                // A target that was never copied, such as a test outside the selection, gives null
                // from the map. Owned references are skipped because copy has already set them.
                field.set(copy, this.copies.get(value));
            }
        }
    }

    private boolean isIncluded(final Object entity) {
        // Without a selection, every entity is kept.
        if (this.selectedTests == null) {
            return true;
        }
        if (entity instanceof Test) {
            return this.selectedTests.contains(((Test) entity).getId());
        }
        if (entity instanceof Error) {
            return isIncluded(((Error) entity).getTest());
        }
        if (entity instanceof Grp) {
            final Grp grp = (Grp) entity;
            // The top group, which has no parent, is always kept; any other group is kept when one
            // of its tests, or recursively of its child groups, is selected. Example: with only
            // test T selected in group B under top group A, A and B are copied, and a sibling
            // group C without T is not.
            return grp.getParent() == null || grp.getTests().stream().anyMatch(this::isIncluded)
                || grp.getChildren().stream().anyMatch(this::isIncluded);
        }
        // Any other entity type is kept, since it is only reached from something already included.
        return true;
    }

    /**
     * The persistent fields of an entity class and its superclasses below ReportModelEntity.
     */
    private static List<Field> getFields(final Class<?> type) {
        final List<Field> fields = new ArrayList<>();
        // Walks from the concrete class up to ReportModelEntity but not into it, so the id and the
        // session fields are never included.
        for (Class<?> c = type; c != ReportModelEntity.class; c = c.getSuperclass()) {
            for (final Field field : c.getDeclaredFields()) {
                // Static constants and transient fields are not copied as state.
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
