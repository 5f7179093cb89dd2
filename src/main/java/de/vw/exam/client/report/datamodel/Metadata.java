package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.util.HashSet;
import java.util.Set;

/**
 * A metadata category holding items and nested categories; it hangs below a report, a test, a measurement or another category.
 */
public class Metadata extends ReportModelEntity {

    private String category;
    private boolean export;
    private Report report;
    private Test test;
    private Metadata parent;
    private Measurement measurement;
    private Set<Metadataitem> metadataitems = new HashSet<>();
    private Set<Metadata> metadatas = new HashSet<>();

    public String getCategory() {
        return this.category;
    }

    public void setCategory(final String category) {
        this.category = category;
    }

    public boolean isExport() {
        return this.export;
    }

    public void setExport(final boolean export) {
        this.export = export;
    }

    public Report getReport() {
        return this.report;
    }

    public void setReport(final Report report) {
        this.report = report;
    }

    public Test getTest() {
        return this.test;
    }

    public void setTest(final Test test) {
        this.test = test;
    }

    public Metadata getParent() {
        return this.parent;
    }

    public void setParent(final Metadata parent) {
        this.parent = parent;
    }

    public Measurement getMeasurement() {
        return this.measurement;
    }

    public void setMeasurement(final Measurement measurement) {
        this.measurement = measurement;
    }

    public Set<Metadataitem> getMetadataitems() {
        return this.metadataitems;
    }

    public Set<Metadata> getMetadatas() {
        return this.metadatas;
    }

    @Override
    public Metadata reload(final DbSession session) {
        return (Metadata) super.reload(session);
    }

    /**
     * @param item an item to add to this category
     */
    public void addMetadataitem(final Metadataitem item) {
        item.setMetadata(this);
        this.metadataitems.add(item);
    }

    /**
     * @param metadata a category to nest in this one
     */
    public void addMetadata(final Metadata metadata) {
        metadata.setParent(this);
        this.metadatas.add(metadata);
    }
}
