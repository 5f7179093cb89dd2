/*
 * Plain persistent record of an error with a name, description, time and links to its test and its
 * report; it has accessors only, and setting either link does not add the error to that owner's
 * collection.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;

import java.util.Date;

/**
 * An error raised while a test ran; it belongs to the test and to its report.
 */
public class Error extends ReportModelEntity {

    /**
     * Because the class is named Error, code in this package that means java.lang.Error has to use
     * the fully qualified name.
     */
    private String name;
    private String description;
    private Date time;
    private Test test;
    private Report report;

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public Date getTime() {
        return this.time;
    }

    public void setTime(final Date time) {
        this.time = time;
    }

    public Test getTest() {
        return this.test;
    }

    public void setTest(final Test test) {
        this.test = test;
    }

    public void setReport(final Report report) {
        this.report = report;
    }
}
