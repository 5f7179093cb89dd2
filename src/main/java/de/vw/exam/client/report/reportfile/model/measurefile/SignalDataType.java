/*
 * One signal in a measure file and the XML-id target for signal views. Its id must be set before a
 * view that refers to it is marshalled. EXAMMeasureFileParser derives each view id from it as
 * "view" plus this id.
 */
package de.vw.exam.client.report.reportfile.model.measurefile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlID;

/**
 * A signal of a measure file: inline data (measure data file) or the name and group of a
 * channel of the MDF file (measurement file). The id is the XML id that signal views refer to.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SignalDataType {

    @XmlID
    protected String id;
    protected String label;
    protected String groupName;
    /**
     * Only a setter exists for this field; the value is written as element text.
     */
    protected String data;

    /**
     * @return the XML id
     */
    public String getId() {
        return this.id;
    }

    /**
     * @param value the XML id
     */
    public void setId(final String value) {
        this.id = value;
    }

    /**
     * @return the signal name
     */
    public String getLabel() {
        return this.label;
    }

    /**
     * @param value the signal name
     */
    public void setLabel(final String value) {
        this.label = value;
    }

    /**
     * @return the channel group name
     */
    public String getGroupName() {
        return this.groupName;
    }

    /**
     * @param value the channel group name
     */
    public void setGroupName(final String value) {
        this.groupName = value;
    }

    /**
     * @param value the signal values as text
     */
    public void setData(final String value) {
        this.data = value;
    }
}
