/*
 * Lets report code set the inherited start time from a java.util.Date. XmlTime converts it, and a
 * null date leaves the start time null.
 */
package de.vw.exam.client.report.reportfile.model;

import de.vw.exam.client.report.reportfile.model.reportfile.ExamResultDataType;

import java.util.Date;

/**
 * The result file root as the report targets fill it.
 */
public class ExamResultDataTypeEx extends ExamResultDataType {

    /**
     * @param time the start of the run
     */
    public void setTime(final Date time) {
        this.starttime = XmlTime.of(time);
    }
}
