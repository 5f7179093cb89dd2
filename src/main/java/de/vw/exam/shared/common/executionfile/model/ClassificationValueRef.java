/*
 * Binds one reference element of a test case. JAXB resolves its value attribute to the
 * ClassificationValueType with the matching id.
 */
package de.vw.exam.shared.common.executionfile.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Reference from a test case to one classification value ({@code <classificationValues value="..."/>}).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ClassificationValueRef {

    /**
     * Holds the resolved object, not the id string. On writing, JAXB emits the referenced value's
     * id as the attribute.
     */
    @XmlAttribute(name = "value", required = true)
    @XmlIDREF
    private ClassificationValueType value;

    /**
     * @return the referenced value, or null if the id names no value of the file
     */
    public ClassificationValueType getValue() {
        return this.value;
    }
}
