/*
 * Lets report code set the inherited time of a model message, a nested type of ModelMessagesType,
 * from a Date converted by XmlTime.
 */
package de.vw.exam.client.report.reportfile.model;

import de.vw.exam.client.report.reportfile.model.reportfile.ModelMessagesType;

import java.util.Date;

/**
 * A model message as the report targets fill it.
 */
public class ModelMessageTypeEx extends ModelMessagesType.Modelmessage {

    /**
     * @param time when the message was given
     */
    public void setTime(final Date time) {
        this.time = XmlTime.of(time);
    }
}
