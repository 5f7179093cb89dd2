/*
 * Immutable pairing of a channel name with the name of its channel group, as Mdf4Access produces
 * for each channel that is not a master.
 */
package de.vw.exam.client.mdf4.reader;

/**
 * A signal (channel) of an MDF file and the channel group it belongs to.
 */
public class SignalInfo {

    /**
     * This is null when the channel block has no name link.
     */
    private final String signalName;
    private final String groupName;

    /**
     * @param signalName the channel name
     * @param groupName the channel group name
     */
    public SignalInfo(final String signalName, final String groupName) {
        this.signalName = signalName;
        this.groupName = groupName;
    }

    /**
     * @return the channel name
     */
    public String getSignalName() {
        return this.signalName;
    }

    /**
     * @return the channel group name
     */
    public String getGroupName() {
        return this.groupName;
    }
}
