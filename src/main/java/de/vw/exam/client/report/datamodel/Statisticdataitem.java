package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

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

    public String getValue() {
        return this.value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public int getSerialize() {
        return this.serialize;
    }

    public void setSerialize(final int serialize) {
        this.serialize = serialize;
    }

    public Report getReport() {
        return this.report;
    }

    public void setReport(final Report report) {
        this.report = report;
    }

    @Override
    public Statisticdataitem reload(final DbSession session) {
        return (Statisticdataitem) super.reload(session);
    }
}
