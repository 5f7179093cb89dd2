/*
 * Places a signal in a signal system. It has its own XML id, which view cursors refer to, and it
 * refers to a SignalDataType by id.
 */
package de.vw.exam.client.report.reportfile.model.measurefile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * A signal shown in a signal system of a view; refers to its signal by XML id.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SignalViewType {

    /**
     * Null until saveMeasurement or other code sets it; cursors that point at this view need it.
     */
    @XmlID
    protected String id;
    protected Boolean enable;
    /**
     * On write JAXB emits the id of the target; on read it resolves that id back to the object.
     */
    @XmlIDREF
    protected Object signal;

    /**
     * @param value the XML id
     */
    public void setId(final String value) {
        this.id = value;
    }

    /**
     * @param value whether the signal is shown
     */
    public void setEnable(final Boolean value) {
        this.enable = value;
    }

    /**
     * @return the signal ({@link SignalDataType})
     */
    public Object getSignal() {
        return this.signal;
    }

    /**
     * @param value the signal shown
     */
    public void setSignal(final SignalDataType value) {
        this.signal = value;
    }
}
