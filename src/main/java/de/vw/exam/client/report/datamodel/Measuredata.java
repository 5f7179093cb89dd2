/*
 * Persistent measure data of a test, owning a set of signals and a set of views onto them.
 * addMeasureview sets the view's back link before adding it; signals go in through the raw set, so
 * their back link is left to the caller. reload returns the reloaded entity already cast to this
 * type.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.util.HashSet;
import java.util.Set;

/**
 * Measure data of a test given as signal value lists.
 */
public class Measuredata extends ReportModelEntity {

    private String name;
    /**
     * Time kept as a raw long; this class has only a setter for it.
     */
    private long timeLongValue;
    private String description;
    private Test test;
    /**
     * Hash sets, so views and signals come back in no fixed order.
     */
    private Set<Measureview> measureviews = new HashSet<>();
    private Set<Signal> signals = new HashSet<>();

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setTimeLongValue(final long timeLongValue) {
        this.timeLongValue = timeLongValue;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setTest(final Test test) {
        this.test = test;
    }

    public Set<Measureview> getMeasureviews() {
        return this.measureviews;
    }

    public Set<Signal> getSignals() {
        return this.signals;
    }

    @Override
    public Measuredata reload(final DbSession session) {
        return (Measuredata) super.reload(session);
    }

    /**
     * @param view a view to add
     */
    public void addMeasureview(final Measureview view) {
        view.setMeasuredata(this);
        this.measureviews.add(view);
    }
}
