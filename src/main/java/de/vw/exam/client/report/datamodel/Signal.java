/*
 * Persistent signal identified by label and group name; its values are held as a double array, and
 * it links to either measure data or a measurement through separate setters.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;

/**
 * A signal of measure data (with its values) or of a measurement.
 */
public class Signal extends ReportModelEntity {

    private String label;
    private String groupname;
    /**
     * getData and setData hand over this array itself, so changes a caller makes to it afterwards
     * show in the entity.
     */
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

    public void setMeasuredata(final Measuredata measuredata) {
        this.measuredata = measuredata;
    }

    public void setMeasurement(final Measurement measurement) {
        this.measurement = measurement;
    }
}
