/*
 * Header element of a measure data file. Under field access its only field, id, is written as a
 * child element that names the kind of file.
 */
package de.vw.exam.client.report.reportfile.model.measurefile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The file type header of a measure data file.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FileTypeType {

    protected String id;

    /**
     * @param value the file type id, e.g. "examMeasureDataFile"
     */
    public void setId(final String value) {
        this.id = value;
    }
}
