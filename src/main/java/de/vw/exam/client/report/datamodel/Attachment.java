/*
 * Persistent entity for one attachment, holding its name, description, binary data and references
 * to the report, test or subtest it belongs to. It only holds fields and has no logic. Only uuid,
 * name and data can be read back through this class.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;

import java.sql.Blob;

/**
 * A file stored gzip-compressed in the report, attached to a report, a test or a subtest.
 */
public class Attachment extends ReportModelEntity {

    private String uuid;
    private String name;
    private String description;
    /**
     * The stored compressed bytes; nothing in this class compresses or decompresses them.
     */
    private Blob attachData;
    /**
     * The three owner references are set through separate setters, and none of them clears or
     * checks the others.
     */
    private Report report;
    private Test test;
    private Subtest subtest;

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public Blob getAttachData() {
        return this.attachData;
    }

    public void setAttachData(final Blob attachData) {
        this.attachData = attachData;
    }

    public void setReport(final Report report) {
        this.report = report;
    }

    public void setTest(final Test test) {
        this.test = test;
    }

    public void setSubtest(final Subtest subtest) {
        this.subtest = subtest;
    }
}
