/*
 * Stores one metadata label and value as strings bound directly from the fields. Only the label
 * can be read back through a getter; the value is still written out by JAXB from its field.
 */
package de.vw.exam.client.report.reportfile.model.reportfile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A label/value pair of metadata.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MetaDataItemType {

    protected String label;
    protected String value;

    /**
     * @return the label
     */
    public String getLabel() {
        return this.label;
    }

    /**
     * @param value the label
     */
    public void setLabel(final String value) {
        this.label = value;
    }

    /**
     * @param value the value
     */
    public void setValue(final String value) {
        this.value = value;
    }
}
