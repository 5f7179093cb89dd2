/*
 * An axis within a view, holding an optional range and the signal views drawn on it.
 * EXAMMeasureFileParser walks its signalViews when saving a measurement.
 */
package de.vw.exam.client.report.reportfile.model.measurefile;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A signal system (axis) of a view and the signals drawn in it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SignalSystemType {

    protected String system;
    /**
     * The bounds are Double wrappers, so an unset bound stays null and is left out of the XML
     * instead of being written as 0.0.
     */
    protected Double rangeMin;
    protected Double rangeMax;
    /**
     * Created empty and returned live by getSignalViews; views are added through it.
     */
    protected List<SignalViewType> signalViews = new ArrayList<>();

    /**
     * @return the system name, "xAxis", "yAxis1" or a channel group name
     */
    public String getSystem() {
        return this.system;
    }

    /**
     * @param value the system name, "xAxis", "yAxis1" or a channel group name
     */
    public void setSystem(final String value) {
        this.system = value;
    }

    /**
     * @param value the lower end of the range
     */
    public void setRangeMin(final Double value) {
        this.rangeMin = value;
    }

    /**
     * @param value the upper end of the range
     */
    public void setRangeMax(final Double value) {
        this.rangeMax = value;
    }

    /**
     * @return the signals of the system (live list)
     */
    public List<SignalViewType> getSignalViews() {
        return this.signalViews;
    }
}
