/*
 * Holds only the name of a measure data file for a test case; JAXB writes the field directly and
 * the setter stores the value as given.
 */
package de.vw.exam.client.report.reportfile.model.reportfile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Reference from a test case to a measure data file in the report folder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MeasureDataType {

    protected String filename;

    /**
     * @param value the measure data file name
     */
    public void setFilename(final String value) {
        this.filename = value;
    }
}
