/*
 * Persistent measurement of a test, holding the file content as a JDBC Blob together with its type
 * and the sets of signals, views and metadata categories linked to it. It has only accessors: the
 * sets are returned directly and nothing here sets back links on their members, so whoever adds a
 * signal, view or category must also point it at this measurement.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.MeasurementType;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;

import java.sql.Blob;
import java.util.HashSet;
import java.util.Set;

/**
 * A measurement file of a test (gzip-compressed) with its signals, views and metadata.
 */
public class Measurement extends ReportModelEntity {

    private String name;
    private long timeLongValue;
    private String description;
    private MeasurementType measurementType;
    /**
     * Held as a java.sql.Blob, so reading the content goes through the Blob API.
     */
    private Blob data;
    private Test test;
    private Set<Signal> signals = new HashSet<>();
    private Set<Measureview> measureviews = new HashSet<>();
    private Set<Metadata> metadatas = new HashSet<>();

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setTimeLongValue(final long timeLongValue) {
        this.timeLongValue = timeLongValue;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setMeasurementType(final MeasurementType measurementType) {
        this.measurementType = measurementType;
    }

    public void setData(final Blob data) {
        this.data = data;
    }

    public void setTest(final Test test) {
        this.test = test;
    }

    public Set<Signal> getSignals() {
        return this.signals;
    }

    public Set<Measureview> getMeasureviews() {
        return this.measureviews;
    }

    public Set<Metadata> getMetadatas() {
        return this.metadatas;
    }
}
