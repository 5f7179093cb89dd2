/*
 * Plain persistent record with setters for its keys and content; only the file name and the data
 * can be read back through accessors. Its owner link is set by Teachdata.addTeachdataitem.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;

import java.sql.Blob;

/**
 * One taught datum or file (gzip-compressed), found by test case UUID, identifier and call index.
 */
public class Teachdataitem extends ReportModelEntity {

    /**
     * A primitive int, so it reads 0 until set, unlike the nullable call stack of Testrunitem.
     */
    private int callstack;
    private String identifier;
    private String test;
    private String filename;
    /**
     * When CopyUtil copies a report, it reads this Blob into a new byte array, so the copy never
     * shares it.
     */
    private Blob data;
    private Teachdata teachdata;

    public void setCallstack(final int callstack) {
        this.callstack = callstack;
    }

    public void setIdentifier(final String identifier) {
        this.identifier = identifier;
    }

    public void setTest(final String test) {
        this.test = test;
    }

    public String getFilename() {
        return this.filename;
    }

    public void setFilename(final String filename) {
        this.filename = filename;
    }

    public Blob getData() {
        return this.data;
    }

    public void setData(final Blob data) {
        this.data = data;
    }

    public void setTeachdata(final Teachdata teachdata) {
        this.teachdata = teachdata;
    }
}
