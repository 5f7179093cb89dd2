/*
 * Persistent view over either measure data or a measurement; both links exist, and the setters
 * alone decide which is filled. It carries display flags, an optional trace cursor and the signal
 * systems shown in it. addSignalsystem sets the system's back link before adding it, keeping both
 * sides in step.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;

import java.util.HashSet;
import java.util.Set;

/**
 * A view of measure data or of a measurement: signal systems, cursor and display flags.
 */
public class Measureview extends ReportModelEntity {

    private String name;
    /**
     * The flags are boxed, so null means not set rather than false; unboxing a null flag would
     * throw, so readers must check for null first.
     */
    private Boolean showInReport;
    private Boolean showLegend;
    private Boolean showMultipleSystems;
    private Boolean showSignalsSeparate;
    private Measurement measurement;
    private Measuredata measuredata;
    private Tracecursor tracecursor;
    /**
     * Hash set, so the systems come back in no fixed order.
     */
    private Set<Signalsystem> signalsystems = new HashSet<>();

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setShowInReport(final Boolean showInReport) {
        this.showInReport = showInReport;
    }

    public void setShowLegend(final Boolean showLegend) {
        this.showLegend = showLegend;
    }

    public void setShowMultipleSystems(final Boolean showMultipleSystems) {
        this.showMultipleSystems = showMultipleSystems;
    }

    public void setShowSignalsSeparate(final Boolean showSignalsSeparate) {
        this.showSignalsSeparate = showSignalsSeparate;
    }

    public void setMeasurement(final Measurement measurement) {
        this.measurement = measurement;
    }

    public void setMeasuredata(final Measuredata measuredata) {
        this.measuredata = measuredata;
    }

    public Tracecursor getTracecursor() {
        return this.tracecursor;
    }

    public void setTracecursor(final Tracecursor tracecursor) {
        this.tracecursor = tracecursor;
    }

    public Set<Signalsystem> getSignalsystems() {
        return this.signalsystems;
    }

    /**
     * @param system a signal system to add
     */
    public void addSignalsystem(final Signalsystem system) {
        system.setMeasureview(this);
        this.signalsystems.add(system);
    }
}
