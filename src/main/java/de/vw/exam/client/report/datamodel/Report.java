/*
 * Persistent root of one test run: it links to its project and teach data and owns the groups,
 * errors, metadata categories, attachments, statistic items and model messages produced by the
 * run. Most members are plain accessors; addMetadata is the one adding method here and sets the
 * back link before inserting. getValuationCounts walks every group's tests to tally valuations,
 * and isWritable combines the stored protection flag with the process-wide switch in
 * EnhancedReportDataModelPlugin to decide whether the report may be changed or deleted.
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
 * One test suite run: groups of tests, metadata, errors, attachments and teach data.
 */
public class Report extends ReportModelEntity {

    private String name;
    private String description;
    private String uuid;
    private String uuidSourceVersion;
    private int version;
    /**
     * Set through setProtected; the writability check reads storedProtected instead.
     */
    private Boolean protectedReport;
    private Boolean running;
    private Boolean collection;
    private String testsuite;
    private Date time;
    private ValuationEnum valuation;
    private ValuationEnum initialValuation;
    private Blob logfile;
    private Project project;
    private Teachdata teachdata;
    /**
     * The counting loop reads tests only through the groups in this set and does not descend into
     * child groups.
     */
    private Set<Grp> grps = new HashSet<>();
    private Set<Error> errors = new HashSet<>();
    private Set<Metadata> metadatas = new HashSet<>();
    private Set<Attachment> attachments = new HashSet<>();
    private Set<Statisticdataitem> statisticdataitems = new HashSet<>();
    private Set<Modelmessage> modelmessages = new HashSet<>();
    /**
     * Protection as read by isWritable; null is treated like false.
     */
    private Boolean storedProtected;

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

    public void setUuidSourceVersion(final String uuidSourceVersion) {
        this.uuidSourceVersion = uuidSourceVersion;
    }

    public void setVersion(final int version) {
        this.version = version;
    }

    public void setProtected(final Boolean protectedReport) {
        this.protectedReport = protectedReport;
    }

    public void setIsRunning(final Boolean running) {
        this.running = running;
    }

    public void setIsCollection(final Boolean collection) {
        this.collection = collection;
    }

    public String getTestsuite() {
        return this.testsuite;
    }

    public void setTestsuite(final String testsuite) {
        this.testsuite = testsuite;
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

    public void setInitialValuation(final ValuationEnum initialValuation) {
        this.initialValuation = initialValuation;
    }

    public void setLogfile(final Blob logfile) {
        this.logfile = logfile;
    }

    public Project getProject() {
        return this.project;
    }

    public void setProject(final Project project) {
        this.project = project;
    }

    public Teachdata getTeachData() {
        return this.teachdata;
    }

    public void setTeachdata(final Teachdata teachdata) {
        this.teachdata = teachdata;
    }

    public Set<Grp> getGrps() {
        return this.grps;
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

    public Set<Statisticdataitem> getStatisticdataitems() {
        return this.statisticdataitems;
    }

    @Override
    public Report reload(final DbSession session) {
        return (Report) super.reload(session);
    }

    /**
     * Adds a metadata category directly below the report.
     *
     * @param metadata the category
     */
    public void addMetadata(final Metadata metadata) {
        // Setting the back link first means the category already points at this report when it
        // enters the set.
        metadata.setReport(this);
        this.metadatas.add(metadata);
    }

    /**
     * Counts the tests of the report per valuation.
     *
     * @param includeAdminCases whether admin tests are counted
     * @return the counts, indexed by {@link ValuationEnum#ordinal()}
     */
    public int[] getValuationCounts(final boolean includeAdminCases) {
        // One slot per valuation constant, indexed by ordinal, so the array follows the enum's
        // size and slots with no tests stay 0.
        final int[] counts = new int[ValuationEnum.values().length];
        for (final Grp grp : this.grps) {
            for (final Test test : grp.getTests()) {
                // Tests without a valuation are skipped, and AdminTest instances count only when
                // includeAdminCases is true. Example: tests valued with ordinals 0, 2 and 2 plus
                // one unvalued test give 1 in slot 0 and 2 in slot 2.
                if (test.getValuation() != null && (includeAdminCases || !(test instanceof AdminTest))) {
                    counts[test.getValuation().ordinal()]++;
                }
            }
        }
        return counts;
    }

    /**
     * A report stored as protected cannot be changed or deleted while the model's write right
     * checks are on.
     */
    @Override
    public boolean isWritable() {
        // Writable unless both hold: the stored flag is TRUE and the checks are on. Example:
        // stored TRUE with checks off gives true, and stored null gives true whatever the switch
        // says.
        return !Boolean.TRUE.equals(this.storedProtected)
            || !EnhancedReportDataModelPlugin.getDefault().isModelWriteRightChecks();
    }
}
