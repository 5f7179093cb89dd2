/*
 * Holds the file type header of a result file as three strings that JAXB binds straight from the
 * fields, so the setters only supply values for writing.
 */
package de.vw.exam.client.report.reportfile.model.reportfile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The file type header of a result file: type id, protection and format version.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FileTypeType {

    protected String id;
    /**
     * The XML element is named protected, which Java reserves as a keyword, so the field carries
     * another name and this annotation restores the element name.
     */
    @XmlElement(name = "protected")
    protected String protectedFlag;
    protected String version;

    /**
     * @param value the file type id, e.g. "examResultDataFile"
     */
    public void setId(final String value) {
        this.id = value;
    }

    /**
     * @param value whether the file is protected ("yes"/"no")
     */
    public void setProtected(final String value) {
        this.protectedFlag = value;
    }

    /**
     * @param value the format version
     */
    public void setVersion(final String value) {
        this.version = value;
    }
}
