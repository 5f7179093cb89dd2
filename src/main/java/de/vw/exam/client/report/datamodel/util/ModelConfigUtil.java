/*
 * Reads a report's model configuration in three finder steps: it finds the category on the report,
 * then the UUID and name items inside that category, and wraps their values in a ModelConfig.
 */
package de.vw.exam.client.report.datamodel.util;

import de.vw.exam.client.report.datamodel.Metadata;
import de.vw.exam.client.report.datamodel.Metadataitem;
import de.vw.exam.client.report.datamodel.Report;

/**
 * Reads the model configuration a report was run with from its metadata category
 * "ModelConfiguration" (items "ModelConfiguration Name" and "ModelConfiguration UUID").
 */
public final class ModelConfigUtil {

    private ModelConfigUtil() {
    }

    /**
     * @param report a report bound to an open session
     * @return its model configuration, or null if the report has no configuration UUID
     */
    public static ModelConfig getConfig(final Report report) {
        final Metadata category = DataModelFinder.findMetadata(report, "ModelConfiguration"); //$NON-NLS-1$
        if (category == null) {
            return null;
        }
        final Metadataitem uuid = DataModelFinder.findMetadataItem(category, "ModelConfiguration UUID"); //$NON-NLS-1$
        // Only the UUID decides whether a configuration exists: a missing item, a null value or an
        // empty value all give null. A missing name item just leaves the name null.
        if (uuid == null || uuid.getValue() == null || uuid.getValue().isEmpty()) {
            return null;
        }
        final Metadataitem name = DataModelFinder.findMetadataItem(category, "ModelConfiguration Name"); //$NON-NLS-1$
        return new ModelConfig(name == null ? null : name.getValue(), uuid.getValue());
    }
}
