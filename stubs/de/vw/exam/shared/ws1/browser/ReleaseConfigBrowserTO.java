package de.vw.exam.shared.ws1.browser;

/**
 * Stand-in for the model server's browser transfer object of a release configuration (see
 * ExamServer): a released state of a test suite that its execution structure can be exported with.
 */
public class ReleaseConfigBrowserTO {

    private final String id;
    private final String name;
    private final Long creationDate;

    /**
     * @param id the configuration's UUID
     * @param name the configuration's name
     * @param creationDate the creation time in epoch milliseconds
     */
    public ReleaseConfigBrowserTO(final String id, final String name, final Long creationDate) {
        this.id = id;
        this.name = name;
        this.creationDate = creationDate;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public Long getCreationDate() {
        return this.creationDate;
    }
}
