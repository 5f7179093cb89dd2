/*
 * An error of a test case, with its name, description and time of occurrence, bound by field
 * access. The timestamp has no setter here; ErrorTypeEx fills it from a Date through XmlTime. A
 * null timestamp is left out of the XML.
 */
package de.vw.exam.client.report.reportfile.model.reportfile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * An error reported for a test case.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ErrorType {

    protected String name;
    protected String description;
    protected XMLGregorianCalendar timestamp;

    /**
     * @param value the error name
     */
    public void setName(final String value) {
        this.name = value;
    }

    /**
     * @return the error text
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * @param value the error text
     */
    public void setDescription(final String value) {
        this.description = value;
    }

    /**
     * @return when the error occurred
     */
    public XMLGregorianCalendar getTimestamp() {
        return this.timestamp;
    }
}
