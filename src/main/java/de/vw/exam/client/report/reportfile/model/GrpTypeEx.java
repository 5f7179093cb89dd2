/*
 * Extends the group type with a Date setter for its start time and a back link to its holder in
 * memory. With that link, code can climb from a group to its parent group or result data.
 */
package de.vw.exam.client.report.reportfile.model;

import de.vw.exam.client.report.reportfile.model.reportfile.GrpType;

import java.util.Date;

import javax.xml.bind.annotation.XmlTransient;

/**
 * A group as the report targets fill it, with a link to the element holding it.
 */
public class GrpTypeEx extends GrpType {

    @XmlTransient
    private Object parent;

    /**
     * @return the {@link GrpType} or {@link de.vw.exam.client.report.reportfile.model.reportfile.ResultType}
     *         holding this group
     */
    public Object getParent() {
        return this.parent;
    }

    /**
     * @param parent the group or result data holding this group
     */
    public void setParent(final Object parent) {
        this.parent = parent;
    }

    /**
     * @param time the start of the group
     */
    public void setTime(final Date time) {
        this.time = XmlTime.of(time);
    }
}
