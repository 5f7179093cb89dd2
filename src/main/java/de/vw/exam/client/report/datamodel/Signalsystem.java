/*
 * Persistent axis system of a measure view with an optional value range and a set of signal views.
 * addSignalview points the view at this system before adding it; removeSignalview only takes the
 * view out of this set and leaves the view's signalsystem link as it was, so a caller moving a
 * view should add it to the new system, which resets the link.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;

import java.util.HashSet;
import java.util.Set;

/**
 * An axis system of a measure view holding signal views; "xAxis" is the x axis.
 */
public class Signalsystem extends ReportModelEntity {

    private String system;
    /**
     * Boxed, so null means no bound has been set.
     */
    private Double rangeMin;
    private Double rangeMax;
    private Measureview measureview;
    private Set<Signalview> signalviews = new HashSet<>();

    public String getSystem() {
        return this.system;
    }

    public void setSystem(final String system) {
        this.system = system;
    }

    public void setRangeMin(final Double rangeMin) {
        this.rangeMin = rangeMin;
    }

    public void setRangeMax(final Double rangeMax) {
        this.rangeMax = rangeMax;
    }

    public void setMeasureview(final Measureview measureview) {
        this.measureview = measureview;
    }

    public Set<Signalview> getSignalviews() {
        return this.signalviews;
    }

    /**
     * @param view a signal view to move into this system
     */
    public void addSignalview(final Signalview view) {
        view.setSignalsystem(this);
        this.signalviews.add(view);
    }

    /**
     * @param view a signal view to take out of this system
     */
    public void removeSignalview(final Signalview view) {
        this.signalviews.remove(view);
    }
}
