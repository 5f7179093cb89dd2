/*
 * Refers to a taught file by name; the @XmlAttribute binding writes the name as an attribute of
 * the file element instead of as a child element.
 */
package de.vw.exam.client.report.reportfile.model.teachData;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A taught file, copied into the report folder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FileType {

    @XmlAttribute
    protected String filename;

    /**
     * @param value the file name in the report folder
     */
    public void setFilename(final String value) {
        this.filename = value;
    }
}
