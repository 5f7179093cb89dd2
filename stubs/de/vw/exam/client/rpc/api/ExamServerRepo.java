package de.vw.exam.client.rpc.api;

import de.vw.exam.client.rpc.api.exception.ExamException;

import java.nio.file.Paths;

import org.eclipse.core.runtime.Platform;

/**
 * Stand-in for the registry of the model server connection. The server is the in-process
 * {@link ExamServer} over the model folder named by the preference {@value #MODEL_FOLDER} of the
 * node {@value #NODE} (read through the preferences service, so a plugin_customization.ini line
 * {@code de.vw.exam.client.rpc.api/ModelFolder=/path/to/model} sets a default). There is no server
 * while the preference is empty; the server is connected while the folder exists. The folder's
 * layout is described at {@link ExamServer}.
 */
public enum ExamServerRepo {

    /** The registry. */
    INSTANCE;

    /** The preference node. */
    public static final String NODE = "de.vw.exam.client.rpc.api"; //$NON-NLS-1$

    /** The preference naming the model folder. */
    public static final String MODEL_FOLDER = "ModelFolder"; //$NON-NLS-1$

    private String folder;

    private ExamServer server;

    /**
     * @return the server over the model folder the preference names, or null if it names none
     */
    public synchronized ExamServer get() {
        final String current = Platform.getPreferencesService().getString(NODE, MODEL_FOLDER, "", null).trim(); //$NON-NLS-1$
        if (current.isEmpty()) {
            return null;
        }
        if (!current.equals(this.folder)) {
            this.folder = current;
            this.server = new ExamServer(Paths.get(current).toAbsolutePath());
        }
        return this.server;
    }

    /**
     * @return the server if it is connected, else null
     */
    public ExamServer getSafe() {
        final ExamServer s = get();
        return s != null && s.isConnected() ? s : null;
    }

    /**
     * @return the server
     * @throws ExamException if the preference names no model folder
     */
    public ExamServer srv() throws ExamException {
        final ExamServer s = get();
        if (s == null) {
            throw new ExamException("There is no model server: the preference " + NODE + "/" + MODEL_FOLDER //$NON-NLS-1$ //$NON-NLS-2$
                    + " names no model folder"); //$NON-NLS-1$
        }
        return s;
    }
}
