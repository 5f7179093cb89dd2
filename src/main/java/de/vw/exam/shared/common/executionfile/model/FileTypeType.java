/*
 * Write-side binding of the file header: both values are XML attributes, and the class offers only
 * setters.
 */
package de.vw.exam.shared.common.executionfile.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Header of an execution file: the format's id ("EXAM") and version ("2.0").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FileTypeType {

    /**
     * A null value leaves the attribute out of the XML.
     */
    @XmlAttribute(name = "id")
    private String id;

    @XmlAttribute(name = "version")
    private String version;

    /**
     * @param id the format id
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * @param version the format version
     */
    public void setVersion(final String version) {
        this.version = version;
    }
}
