package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.sql.Blob;

/**
 * One taught datum or file (gzip-compressed), found by test case UUID, identifier and call index.
 */
public class Teachdataitem extends ReportModelEntity {

    private int callstack;
    private String identifier;
    private String test;
    private String filename;
    private Blob data;
    private Teachdata teachdata;

    public int getCallstack() {
        return this.callstack;
    }

    public void setCallstack(final int callstack) {
        this.callstack = callstack;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public void setIdentifier(final String identifier) {
        this.identifier = identifier;
    }

    public String getTest() {
        return this.test;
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

    public Teachdata getTeachdata() {
        return this.teachdata;
    }

    public void setTeachdata(final Teachdata teachdata) {
        this.teachdata = teachdata;
    }

    @Override
    public Teachdataitem reload(final DbSession session) {
        return (Teachdataitem) super.reload(session);
    }
}
