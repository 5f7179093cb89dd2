/*
 * Definition of a classification dimension that values point to. JAXB indexes each dimension by
 * its id attribute.
 */
package de.vw.exam.shared.common.executionfile.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;

/**
 * A classification dimension (e.g. "Priority"), defined once in the file and referred to by id.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ClassificationDimensionType {

    @XmlAttribute(name = "id", required = true)
    @XmlID
    private String id;

    @XmlAttribute(name = "name")
    private String name;

    /**
     * @return the dimension's name
     */
    public String getName() {
        return this.name;
    }
}
