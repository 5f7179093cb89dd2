/*
 * Binds one testAttribute element with label and value attributes, as found in a test case's
 * attribute list.
 */
package de.vw.exam.shared.common.executionfile.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A label/value attribute of a test case (e.g. "testCaseId", "Analysis Name").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TestAttributeType {

    /**
     * Labels are plain strings. The list can hold several attributes with the same label, and they
     * keep document order.
     */
    @XmlAttribute(name = "label")
    private String label;

    @XmlAttribute(name = "value")
    private String value;

    /**
     * @return the attribute's label
     */
    public String getLabel() {
        return this.label;
    }

    /**
     * @param label the attribute's label
     */
    public void setLabel(final String label) {
        this.label = label;
    }

    /**
     * @return the attribute's value
     */
    public String getValue() {
        return this.value;
    }

    /**
     * @param value the attribute's value
     */
    public void setValue(final String value) {
        this.value = value;
    }
}
