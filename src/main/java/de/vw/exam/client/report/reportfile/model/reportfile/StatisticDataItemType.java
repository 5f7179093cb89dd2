/*
 * Holds one statistic label and value as strings; JAXB writes them straight from the fields, and
 * the setters are the only shown way to fill them.
 */
package de.vw.exam.client.report.reportfile.model.reportfile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A label/value pair of statistic data of the report.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class StatisticDataItemType {

    protected String label;
    protected String value;

    /**
     * @param value the label
     */
    public void setLabel(final String value) {
        this.label = value;
    }

    /**
     * @param value the value
     */
    public void setValue(final String value) {
        this.value = value;
    }
}
