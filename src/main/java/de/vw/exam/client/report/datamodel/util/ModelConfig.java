/*
 * Immutable pair of a model configuration's name and UUID. When ModelConfigUtil builds it, the
 * UUID is never null or empty, while the name may be null.
 */
package de.vw.exam.client.report.datamodel.util;

/**
 * The model configuration a report was run with.
 */
public class ModelConfig {

    private final String name;

    private final String uuid;

    /**
     * @param name the configuration name
     * @param uuid the configuration UUID
     */
    public ModelConfig(final String name, final String uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    /**
     * @return the configuration name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @return the configuration UUID
     */
    public String getUuid() {
        return this.uuid;
    }
}
