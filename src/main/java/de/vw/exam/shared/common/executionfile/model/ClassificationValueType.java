/*
 * A named value that is both a reference target, through its id, and a referrer, through a nested
 * Dimension element that points to its ClassificationDimensionType. Reading a file therefore links
 * test case, value and dimension as objects, so calling code needs no id lookups. To reach a
 * value's dimension, call getDimension and then getDimension again.
 */
package de.vw.exam.shared.common.executionfile.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * A value of a classification dimension (e.g. "High" of "Priority"), defined once in the file and
 * referred to by id from the test cases.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ClassificationValueType {

    @XmlAttribute(name = "id", required = true)
    @XmlID
    private String id;

    @XmlAttribute(name = "name")
    private String name;

    /**
     * This holds the nested reference element, not the dimension object itself.
     */
    @XmlElement(name = "dimension")
    private Dimension dimension;

    /**
     * @return the value's name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @return the reference to the dimension this value belongs to
     */
    public Dimension getDimension() {
        return this.dimension;
    }

    /**
     * Reference from a value to its dimension ({@code <dimension ref="..."/>}).
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Dimension {

        /**
         * Holds the resolved dimension object. On writing, it is emitted as the dimension's id in
         * the ref attribute.
         */
        @XmlAttribute(name = "ref", required = true)
        @XmlIDREF
        private ClassificationDimensionType dimension;

        /**
         * @return the referenced dimension
         */
        public ClassificationDimensionType getDimension() {
            return this.dimension;
        }
    }
}
