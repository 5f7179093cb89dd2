package de.vw.exam.client.rpc.api.project;

/**
 * Stand-in for the model server's choice of model configuration (see ExamServer): a model
 * configuration set here (command-line option -mc) replaces the model folder's current one.
 */
public final class ModelConfiguration {

    private static volatile String uuid;

    private ModelConfiguration() {
        // utility class
    }

    /**
     * @param configUuid the model configuration to use instead of the model's current one
     */
    public static void setUUID(final String configUuid) {
        uuid = configUuid;
    }

    /**
     * @return the model configuration set with {@link #setUUID(String)}, or null
     */
    public static String getUUID() {
        return uuid;
    }
}
