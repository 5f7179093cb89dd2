/*
 * Linear lookups that walk one child collection of a report entity and return the first child
 * whose field equals the wanted value, or null when nothing matches. Comparison uses
 * Objects.equals, so a null search value matches only children whose field is null. The methods
 * can be chained: ModelConfigUtil first finds a metadata category on a report, then looks up items
 * inside that category.
 */
package de.vw.exam.client.report.datamodel.util;

import de.vw.exam.client.report.datamodel.Attachment;
import de.vw.exam.client.report.datamodel.Measurement;
import de.vw.exam.client.report.datamodel.Metadata;
import de.vw.exam.client.report.datamodel.Metadataitem;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Statisticdataitem;
import de.vw.exam.client.report.datamodel.Subtest;
import de.vw.exam.client.report.datamodel.SubtestItem;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

/**
 * Looks up children of report entities; the entities must be bound to an open session.
 */
public final class DataModelFinder {

    private DataModelFinder() {
    }

    /**
     * @param subtest the subtest
     * @param key the item key
     * @param value the item value
     * @return the first item with this key and value, or null
     */
    public static SubtestItem findSubtestItem(final Subtest subtest, final String key, final String value) {
        // Which item counts as "first" follows the iteration order of the set from
        // getSubTestItems, so with duplicate key and value pairs the result depends on that set's
        // ordering.
        for (final SubtestItem item : subtest.getSubTestItems()) {
            if (Objects.equals(item.getKey(), key) && Objects.equals(item.getValue(), value)) {
                return item;
            }
        }
        return null;
    }

    /**
     * @param parent a report, test or subtest
     * @param name the file name
     * @return the first attachment of this name, or null
     */
    public static Attachment findAttachment(final ReportModelEntity parent, final String name) {
        final Set<Attachment> attachments;
        // The runtime type of the parent picks the collection to search; any other type, and null
        // (instanceof is false for null), falls through to an empty set, so the method returns
        // null instead of throwing.
        if (parent instanceof Report) {
            attachments = ((Report) parent).getAttachments();
        } else if (parent instanceof Test) {
            attachments = ((Test) parent).getAttachments();
        } else if (parent instanceof Subtest) {
            attachments = ((Subtest) parent).getAttachments();
        } else {
            attachments = Collections.emptySet();
        }
        for (final Attachment attachment : attachments) {
            if (Objects.equals(attachment.getName(), name)) {
                return attachment;
            }
        }
        return null;
    }

    /**
     * @param parent a report, test, measurement or metadata category
     * @param category the category name
     * @return the first category of this name directly below the parent, or null
     */
    public static Metadata findMetadata(final ReportModelEntity parent, final String category) {
        final Set<Metadata> metadatas;
        // Categories nest: with a Metadata as parent only its direct subcategories are searched,
        // so reaching a deeper category takes one call per level.
        if (parent instanceof Report) {
            metadatas = ((Report) parent).getMetadatas();
        } else if (parent instanceof Test) {
            metadatas = ((Test) parent).getMetadatas();
        } else if (parent instanceof Measurement) {
            metadatas = ((Measurement) parent).getMetadatas();
        } else if (parent instanceof Metadata) {
            metadatas = ((Metadata) parent).getMetadatas();
        } else {
            // As in findAttachment, an unsupported or null parent gives an empty set and therefore
            // a null result.
            metadatas = Collections.emptySet();
        }
        for (final Metadata metadata : metadatas) {
            if (Objects.equals(metadata.getCategory(), category)) {
                return metadata;
            }
        }
        return null;
    }

    /**
     * @param parent the category
     * @param label the item label
     * @return the first item of this label, or null
     */
    public static Metadataitem findMetadataItem(final Metadata parent, final String label) {
        // If several items share a label, the one returned is whichever the iteration over
        // getMetadataitems reaches first.
        for (final Metadataitem item : parent.getMetadataitems()) {
            if (Objects.equals(item.getLabel(), label)) {
                return item;
            }
        }
        return null;
    }

    /**
     * @param report the report
     * @param label the item label
     * @return the first statistic item of this label, or null
     */
    public static Statisticdataitem findStatisticdataitem(final Report report, final String label) {
        // The search covers only the items held directly by the report, with the same first-match
        // and null-matching rules as the other lookups.
        for (final Statisticdataitem item : report.getStatisticdataitems()) {
            if (Objects.equals(item.getLabel(), label)) {
                return item;
            }
        }
        return null;
    }
}
