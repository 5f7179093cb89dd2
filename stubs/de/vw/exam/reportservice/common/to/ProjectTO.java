package de.vw.exam.reportservice.common.to;

/**
 * Stand-in for the report service's transfer object of a report project (see ExamReportService).
 */
public class ProjectTO extends ReportElementTO {

    private final long id;
    private final String name;
    private final boolean writable;

    /**
     * @param id the project's id
     * @param name the project's name
     * @param writable whether reports can be written to it
     */
    public ProjectTO(final long id, final String name, final boolean writable) {
        this.id = id;
        this.name = name;
        this.writable = writable;
    }

    public long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public boolean isWritable() {
        return this.writable;
    }
}
