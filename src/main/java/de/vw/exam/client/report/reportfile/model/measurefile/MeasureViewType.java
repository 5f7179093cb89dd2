/*
 * A view inside a measure file: it groups signal systems, display flags and optional cursors.
 * saveMeasurement walks the systems list to assign ids to the signal views. The cursor object
 * refers to signal views in this structure by id.
 */
package de.vw.exam.client.report.reportfile.model.measurefile;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A view of a measure file: signal systems, display flags and cursors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MeasureViewType {

    protected String viewName;
    /**
     * The flags are Boolean wrappers, so a flag left null is omitted on write instead of being
     * written as false.
     */
    protected Boolean showInReport;
    protected Boolean showMultipleSystems;
    protected Boolean showLegend;
    protected Boolean showSignalsSeparate;
    /**
     * Created empty and returned live; systems are added through the getter.
     */
    protected List<SignalSystemType> systems = new ArrayList<>();
    /**
     * Null until set, and a null cursor writes no element.
     */
    protected ViewCursorType tracecursor;

    /**
     * @return the view name, "" for the default view
     */
    public String getViewName() {
        return this.viewName;
    }

    /**
     * @param value the view name, "" for the default view
     */
    public void setViewName(final String value) {
        this.viewName = value;
    }

    /**
     * @param value whether the view is shown in the report
     */
    public void setShowInReport(final Boolean value) {
        this.showInReport = value;
    }

    /**
     * @param value whether each system gets its own axis
     */
    public void setShowMultipleSystems(final Boolean value) {
        this.showMultipleSystems = value;
    }

    /**
     * @param value whether the legend is shown
     */
    public void setShowLegend(final Boolean value) {
        this.showLegend = value;
    }

    /**
     * @param value whether each signal is drawn separately
     */
    public void setShowSignalsSeparate(final Boolean value) {
        this.showSignalsSeparate = value;
    }

    /**
     * @return the signal systems (live list)
     */
    public List<SignalSystemType> getSystems() {
        return this.systems;
    }

    /**
     * @return the cursors, null until one is set
     */
    public ViewCursorType getTracecursor() {
        return this.tracecursor;
    }

    /**
     * @param value the cursors, null until one is set
     */
    public void setTracecursor(final ViewCursorType value) {
        this.tracecursor = value;
    }
}
