/*
 * Persistent label/value statistic attached to a report; its serialize index is included in
 * ProjectHome.findHighestSerializeValue, and setting the report link does not add it to
 * Report.getStatisticdataitems.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;

/**
 * A label/value statistic of a report.
 */
public class Statisticdataitem extends ReportModelEntity {

    private String label;
    private String value;
    private int serialize;
    private Report report;

    public String getLabel() {
        return this.label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public void setSerialize(final int serialize) {
        this.serialize = serialize;
    }

    public void setReport(final Report report) {
        this.report = report;
    }
}
