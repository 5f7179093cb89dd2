/*
 * Holds taught text; @XmlValue makes the string the text content of the element itself, with no
 * child element around it.
 */
package de.vw.exam.client.report.reportfile.model.teachData;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Taught text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TeachData {

    @XmlValue
    protected String data;

    /**
     * @param value the text
     */
    public void setData(final String value) {
        this.data = value;
    }
}
