/*
 * Persistent label/value pair belonging to one metadata category; Metadata.addMetadataitem is the
 * method that sets its metadata link.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;

/**
 * A label/value item of a metadata category.
 */
public class Metadataitem extends ReportModelEntity {

    private String label;
    private String value;
    /**
     * Position in the reported order; ProjectHome.findHighestSerializeValue includes it when
     * looking for the highest index in the database.
     */
    private int serialize;
    private Metadata metadata;

    public String getLabel() {
        return this.label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public void setSerialize(final int serialize) {
        this.serialize = serialize;
    }

    public Metadata getMetadata() {
        return this.metadata;
    }

    public void setMetadata(final Metadata metadata) {
        this.metadata = metadata;
    }
}
