/*
 * Persistent message stored with a report, carrying a name, description, time and valuation; apart
 * from the name getter the class has only setters, and setting the report link does not put the
 * message into the report's own collection.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;

import java.util.Date;

/**
 * A message about the test model, recorded in a report.
 */
public class Modelmessage extends ReportModelEntity {

    private String name;
    private String description;
    private Date time;
    private ValuationEnum valuation;
    private Report report;

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setTime(final Date time) {
        this.time = time;
    }

    public void setValuation(final ValuationEnum valuation) {
        this.valuation = valuation;
    }

    public void setReport(final Report report) {
        this.report = report;
    }
}
