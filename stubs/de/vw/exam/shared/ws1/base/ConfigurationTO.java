package de.vw.exam.shared.ws1.base;

/**
 * Stand-in for the model server's transfer object of a model configuration (see ExamServer): the
 * configuration whose generated code is in use.
 */
public class ConfigurationTO {

    private final String uuid;
    private final String name;

    /**
     * @param uuid the configuration's UUID
     * @param name the configuration's name
     */
    public ConfigurationTO(final String uuid, final String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public String getUuid() {
        return this.uuid;
    }

    public String getName() {
        return this.name;
    }
}
