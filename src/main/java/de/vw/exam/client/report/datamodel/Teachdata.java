/*
 * Groups the taught items of one report under a test suite name. Items are attached through
 * addTeachdataitem, which also sets their back reference, so both sides of the link agree.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.util.HashSet;
import java.util.Set;

/**
 * The teach data of a report: data taught by the tests, for replay.
 */
public class Teachdata extends ReportModelEntity {

    private String testsuite;
    private Report report;
    private Set<Teachdataitem> teachdataitems = new HashSet<>();

    public void setTestsuite(final String testsuite) {
        this.testsuite = testsuite;
    }

    public void setReport(final Report report) {
        this.report = report;
    }

    @Override
    public Teachdata reload(final DbSession session) {
        // The cast cannot fail, because the base method loads by this object's own class.
        return (Teachdata) super.reload(session);
    }

    /**
     * @param item an item to add
     */
    public void addTeachdataitem(final Teachdataitem item) {
        // The item is pointed at this owner before it joins the set.
        item.setTeachdata(this);
        this.teachdataitems.add(item);
    }
}
