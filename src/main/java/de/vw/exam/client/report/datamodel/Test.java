/*
 * Persistent test case of a group: identity and text fields, timing, valuations, a log file and
 * the owning Grp, plus sets of child entities. Each set getter returns the set itself, so callers
 * add or remove children through it. addMetadata is the only adder here that also sets the child's
 * back reference. Fields without accessors, such as measurements and testrunitems, are still read
 * and copied by the reflective copying in CopyUtil.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.sql.Blob;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A test case of a report group.
 */
public class Test extends ReportModelEntity {

    private String name;
    private String testCaseId;
    private String description;
    private String testComment;
    private Date time;
    private ValuationEnum valuation;
    /**
     * Changes only through its own setter; setValuation never touches it, so the two valuations
     * may differ.
     */
    private ValuationEnum initialValuation;
    /**
     * A primitive int, so it reads 0 until set.
     */
    private int serialize;
    /**
     * Kept as text; nothing here parses it into a number or duration.
     */
    private String executionTime;
    private Blob logfile;
    private Grp grp;
    /**
     * Every child set holds entities whose hash code depends only on their class, so membership is
     * decided by equals on the id. Unsaved children without an id count as distinct unless they
     * are the same object.
     */
    private Set<Subtest> subtests = new HashSet<>();
    private Set<Measuredata> measuredatas = new HashSet<>();
    private Set<Measurement> measurements = new HashSet<>();
    private Set<Error> errors = new HashSet<>();
    private Set<Metadata> metadatas = new HashSet<>();
    private Set<Attachment> attachments = new HashSet<>();
    private Set<Testrunitem> testrunitems = new HashSet<>();

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getTestCaseId() {
        return this.testCaseId;
    }

    public void setTestCaseId(final String testCaseId) {
        this.testCaseId = testCaseId;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getTestComment() {
        return this.testComment;
    }

    public void setTestComment(final String testComment) {
        this.testComment = testComment;
    }

    public Date getTime() {
        return this.time;
    }

    public void setTime(final Date time) {
        this.time = time;
    }

    public ValuationEnum getValuation() {
        return this.valuation;
    }

    public void setValuation(final ValuationEnum valuation) {
        this.valuation = valuation;
    }

    public ValuationEnum getInitialValuation() {
        return this.initialValuation;
    }

    public void setInitialValuation(final ValuationEnum initialValuation) {
        this.initialValuation = initialValuation;
    }

    public int getSerialize() {
        return this.serialize;
    }

    public void setSerialize(final int serialize) {
        this.serialize = serialize;
    }

    public String getExecutionTime() {
        return this.executionTime;
    }

    public void setExecutionTime(final String executionTime) {
        this.executionTime = executionTime;
    }

    public Blob getLogfile() {
        return this.logfile;
    }

    public void setLogfile(final Blob logfile) {
        this.logfile = logfile;
    }

    public Grp getGrp() {
        return this.grp;
    }

    public void setGrp(final Grp grp) {
        this.grp = grp;
    }

    public Set<Subtest> getSubtests() {
        return this.subtests;
    }

    public Set<Measuredata> getMeasuredatas() {
        return this.measuredatas;
    }

    public Set<Error> getErrors() {
        return this.errors;
    }

    public Set<Metadata> getMetadatas() {
        return this.metadatas;
    }

    public Set<Attachment> getAttachments() {
        return this.attachments;
    }

    @Override
    public Test reload(final DbSession session) {
        // The cast holds because the base method reloads by getClass(), which is Test or a
        // subclass.
        return (Test) super.reload(session);
    }

    /**
     * Adds a metadata category directly below the test.
     *
     * @param metadata the category
     */
    public void addMetadata(final Metadata metadata) {
        // The back reference is set first, so the child already points at this test when it joins
        // the set.
        metadata.setTest(this);
        this.metadatas.add(metadata);
    }
}
