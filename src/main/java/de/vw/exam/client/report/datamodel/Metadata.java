/*
 * Persistent metadata category that can hang below a report, a test, a measurement or a parent
 * category; which owner link is filled depends on which setter the caller used. Items and
 * subcategories live in hash sets. addMetadataitem and addMetadata set the back link on the added
 * object and then add it, so the tree can be walked both ways; adding to the raw sets skips that
 * step.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;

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
    /**
     * A hash set keeps no order, so the items carry their own serialize index for ordering.
     */
    private Set<Metadataitem> metadataitems = new HashSet<>();
    private Set<Metadata> metadatas = new HashSet<>();

    public String getCategory() {
        return this.category;
    }

    public void setCategory(final String category) {
        this.category = category;
    }

    public void setExport(final boolean export) {
        this.export = export;
    }

    public void setReport(final Report report) {
        this.report = report;
    }

    public void setTest(final Test test) {
        this.test = test;
    }

    public void setParent(final Metadata parent) {
        this.parent = parent;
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
