package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

/**
 * A signal of measure data (with its values) or of a measurement.
 */
public class Signal extends ReportModelEntity {

    private String label;
    private String groupname;
    private double[] data;
    private Measuredata measuredata;
    private Measurement measurement;

    public String getLabel() {
        return this.label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public String getGroupname() {
        return this.groupname;
    }

    public void setGroupname(final String groupname) {
        this.groupname = groupname;
    }

    public double[] getData() {
        return this.data;
    }

    public void setData(final double[] data) {
        this.data = data;
    }

    public Measuredata getMeasuredata() {
        return this.measuredata;
    }

    public void setMeasuredata(final Measuredata measuredata) {
        this.measuredata = measuredata;
    }

    public Measurement getMeasurement() {
        return this.measurement;
    }

    public void setMeasurement(final Measurement measurement) {
        this.measurement = measurement;
    }

    @Override
    public Signal reload(final DbSession session) {
        return (Signal) super.reload(session);
    }
}
