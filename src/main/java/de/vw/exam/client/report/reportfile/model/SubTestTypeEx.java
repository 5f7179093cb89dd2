/*
 * Lets report code set the inherited start time of a subtest from a Date; XmlTime turns a null
 * date into null.
 */
package de.vw.exam.client.report.reportfile.model;

import de.vw.exam.client.report.reportfile.model.reportfile.SubTestType;

import java.util.Date;

/**
 * A subtest as the report targets fill it.
 */
public class SubTestTypeEx extends SubTestType {

    /**
     * @param time the start of the subtest
     */
    public void setTime(final Date time) {
        this.time = XmlTime.of(time);
    }
}
