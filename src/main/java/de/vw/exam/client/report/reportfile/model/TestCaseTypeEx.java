/*
 * Extends the test case type with a Date setter for its start time and a back link to the group
 * that holds it, used to walk up the report tree.
 */
package de.vw.exam.client.report.reportfile.model;

import de.vw.exam.client.report.reportfile.model.reportfile.TestCaseType;

import java.util.Date;

import javax.xml.bind.annotation.XmlTransient;

/**
 * A test case as the report targets fill it, with a link to the group holding it.
 */
public class TestCaseTypeEx extends TestCaseType {

    @XmlTransient
    private Object parent;

    /**
     * @return the group holding this test case
     */
    public Object getParent() {
        return this.parent;
    }

    /**
     * @param parent the group holding this test case
     */
    public void setParent(final Object parent) {
        this.parent = parent;
    }

    /**
     * @param time the start of the test case
     */
    public void setTime(final Date time) {
        this.time = XmlTime.of(time);
    }
}
