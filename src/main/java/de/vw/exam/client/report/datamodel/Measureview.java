package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.util.HashSet;
import java.util.Set;

/**
 * A view of measure data or of a measurement: signal systems, cursor and display flags.
 */
public class Measureview extends ReportModelEntity {

    private String name;
    private Boolean showInReport;
    private Boolean showLegend;
    private Boolean showMultipleSystems;
    private Boolean showSignalsSeparate;
    private Measurement measurement;
    private Measuredata measuredata;
    private Tracecursor tracecursor;
    private Set<Signalsystem> signalsystems = new HashSet<>();

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public Boolean getShowInReport() {
        return this.showInReport;
    }

    public void setShowInReport(final Boolean showInReport) {
        this.showInReport = showInReport;
    }

    public Boolean getShowLegend() {
        return this.showLegend;
    }

    public void setShowLegend(final Boolean showLegend) {
        this.showLegend = showLegend;
    }

    public Boolean getShowMultipleSystems() {
        return this.showMultipleSystems;
    }

    public void setShowMultipleSystems(final Boolean showMultipleSystems) {
        this.showMultipleSystems = showMultipleSystems;
    }

    public Boolean getShowSignalsSeparate() {
        return this.showSignalsSeparate;
    }

    public void setShowSignalsSeparate(final Boolean showSignalsSeparate) {
        this.showSignalsSeparate = showSignalsSeparate;
    }

    public Measurement getMeasurement() {
        return this.measurement;
    }

    public void setMeasurement(final Measurement measurement) {
        this.measurement = measurement;
    }

    public Measuredata getMeasuredata() {
        return this.measuredata;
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

    @Override
    public Measureview reload(final DbSession session) {
        return (Measureview) super.reload(session);
    }

    /**
     * @param system a signal system to add
     */
    public void addSignalsystem(final Signalsystem system) {
        system.setMeasureview(this);
        this.signalsystems.add(system);
    }
}
