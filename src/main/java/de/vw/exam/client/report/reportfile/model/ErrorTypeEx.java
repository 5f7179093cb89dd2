/*
 * Adds a setter that fills the inherited timestamp from a java.util.Date through XmlTime, so a
 * null date clears the timestamp.
 */
package de.vw.exam.client.report.reportfile.model;

import de.vw.exam.client.report.reportfile.model.reportfile.ErrorType;

import java.util.Date;

/**
 * An error of a test case as the report targets fill it.
 */
public class ErrorTypeEx extends ErrorType {

    /**
     * @param time when the error occurred
     */
    public void setTime(final Date time) {
        this.timestamp = XmlTime.of(time);
    }
}
