/*
 * Label/value pair bound as two attributes of one metaDataItem element. Either is null when its
 * attribute is missing.
 */
package de.vw.exam.shared.common.executionfile.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A label/value item of a test suite's metadata (e.g. "project", "operator").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MetaDataItemType {

    /**
     * Free text: nothing here restricts labels to known names or keeps them unique within a
     * suite's list.
     */
    @XmlAttribute(name = "label")
    private String label;

    @XmlAttribute(name = "value")
    private String value;

    /**
     * @return the item's label
     */
    public String getLabel() {
        return this.label;
    }

    /**
     * @param label the item's label
     */
    public void setLabel(final String label) {
        this.label = label;
    }

    /**
     * @return the item's value
     */
    public String getValue() {
        return this.value;
    }

    /**
     * @param value the item's value
     */
    public void setValue(final String value) {
        this.value = value;
    }
}
