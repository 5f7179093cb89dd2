/*
 * Persistent node of a report's group tree: each group knows its report, its parent, and its child
 * groups and tests. addChild and addTest set the back link on the added object and then append it,
 * so both sides stay in step when those methods are used instead of the raw lists. The serialize
 * index stored on groups and tests fixes the order in which they were reported, and
 * getChildrenInOrder uses it to merge both lists into one sequence. reload narrows the inherited
 * reload to this type so callers need no cast.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * A test group of a report; groups nest, and each report has one root group without a parent.
 */
public class Grp extends ReportModelEntity {

    private String name;
    private String description;
    private ValuationEnum valuation;
    private ValuationEnum initialValuation;
    private Date time;
    private String executionTime;
    /**
     * Position in the reported order; it is compared with the serialize values of tests, so groups
     * and tests share one numbering.
     */
    private int serialize;
    private Report report;
    private Grp parent;
    /**
     * Returned as is by getChildren, so a caller that adds to it directly must also set the
     * child's parent.
     */
    private List<Grp> children = new ArrayList<>();
    private List<Test> tests = new ArrayList<>();

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public ValuationEnum getValuation() {
        return this.valuation;
    }

    public void setValuation(final ValuationEnum valuation) {
        this.valuation = valuation;
    }

    public void setInitialValuation(final ValuationEnum initialValuation) {
        this.initialValuation = initialValuation;
    }

    public Date getTime() {
        return this.time;
    }

    public void setTime(final Date time) {
        this.time = time;
    }

    public String getExecutionTime() {
        return this.executionTime;
    }

    public void setExecutionTime(final String executionTime) {
        this.executionTime = executionTime;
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

    public Grp getParent() {
        return this.parent;
    }

    public void setParent(final Grp parent) {
        this.parent = parent;
    }

    public List<Grp> getChildren() {
        return this.children;
    }

    public List<Test> getTests() {
        return this.tests;
    }

    @Override
    public Grp reload(final DbSession session) {
        return (Grp) super.reload(session);
    }

    /**
     * @param child a group to add below this one
     */
    public void addChild(final Grp child) {
        child.setParent(this);
        this.children.add(child);
    }

    /**
     * @param test a test to add to this group
     */
    public void addTest(final Test test) {
        test.setGrp(this);
        this.tests.add(test);
    }

    /**
     * @return the child groups and tests together, in the order they were reported
     */
    public List<Object> getChildrenInOrder() {
        final List<Object> all = new ArrayList<>(this.children);
        all.addAll(this.tests);
        // Groups and tests are compared by their serialize index; List.sort is stable, so equal
        // indices keep groups ahead of tests. Example: a group at 3 and tests at 1 and 5 give test
        // 1, group 3, test 5.
        all.sort(Comparator.comparingInt(e -> e instanceof Grp ? ((Grp) e).getSerialize() : ((Test) e).getSerialize()));
        return all;
    }
}
