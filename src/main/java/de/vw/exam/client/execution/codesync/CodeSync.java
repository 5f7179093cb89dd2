/*
 * Fetches, for each model configuration, the generated code that changed on the model server since
 * its last sync as an archive stream, unpacks it into that configuration's folder under the code
 * path, and records the sync's start time in a date file there. doIncrementalCodeSync checks the
 * connection and the code path once, then calls syncConfiguration for each UUID in turn and
 * reports progress. Configurations the server refuses with an ExamException are gathered and
 * reported together through warn, which always logs and shows a dialog only when enabled and a
 * workbench is running.
 */
package de.vw.exam.client.execution.codesync;

import de.vw.exam.client.execution.executionfile.preferences.CodepathProvider;
import de.vw.exam.client.rpc.api.ExamServer;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.utilities.util.file.CodeSyncDateReader;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.util.ZipTools;
import de.vw.exam.shared.common.gc.util.GeneratorCommonConventions;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Brings the generated code of model configurations from the model server into the local code path
 * ({@link CodepathProvider#getCodepath()}): the code of configuration U goes to
 * {@code <code path>/_U/} ({@link GeneratorCommonConventions#uuidToCodeFilePath(String, String)}).
 * The sync is incremental: it fetches only the files that changed on the server since the
 * configuration's last sync, whose time it keeps in {@code <code path>/_U/CodeSyncDate.txt}
 * ({@link CodeSyncDateReader}).
 */
public class CodeSync {

    private final boolean showWarnings;

    /**
     * A sync that shows a warning for configurations that cannot be synced.
     */
    public CodeSync() {
        this(true);
    }

    /**
     * @param showWarnings whether configurations that cannot be synced are shown in a warning
     *        dialog; they are logged either way
     */
    public CodeSync(final boolean showWarnings) {
        this.showWarnings = showWarnings;
    }

    /**
     * Syncs the code of each configuration. A configuration the server has no code for is skipped
     * with a warning.
     *
     * @param server the model server
     * @param modelConfigUuids the model configurations
     * @param monitor gets a sub task and one unit of work per configuration (the caller begins and
     *        ends the task)
     * @throws IOException if there is no code path, or the code cannot be fetched or written
     * @throws ExamException if the server is not connected
     */
    public void doIncrementalCodeSync(final ExamServer server, final Collection<String> modelConfigUuids,
            final IProgressMonitor monitor) throws IOException, ExamException {
        // Checked before the code path, so a disconnected server fails before anything is read or
        // written.
        if (!server.isConnected()) {
            throw new ExamException("The model server is not connected"); //$NON-NLS-1$
        }
        final String codepath = CodepathProvider.getCodepath();
        // With an empty code path, the configuration folders would resolve against the working
        // directory instead.
        if (codepath.isEmpty()) {
            throw new IOException("No code path is set"); //$NON-NLS-1$
        }
        final List<String> notSynced = new ArrayList<>();
        for (final String uuid : modelConfigUuids) {
            monitor.subTask("Synchronizing code of model configuration " + uuid); //$NON-NLS-1$
            try {
                syncConfiguration(server, uuid, codepath);
            } catch (final ExamException e) {
                notSynced.add(uuid);
            }
            // Counted for failed configurations too, so the monitor always advances by exactly the
            // number of UUIDs.
            monitor.worked(1);
        }
        if (!notSynced.isEmpty()) {
            warn("The model server has no code for the model configurations " + String.join(", ", notSynced) //$NON-NLS-1$ //$NON-NLS-2$
                    + "; their code was not synchronized."); //$NON-NLS-1$
        }
    }

    private void syncConfiguration(final ExamServer server, final String uuid, final String codepath)
            throws IOException, ExamException {
        final Path folder = Paths.get(codepath, GeneratorCommonConventions.uuidToPythonModuleName(uuid));
        final Path dateFile = folder.resolve(CodeSyncDateReader.FILE_NAME);
        // Without a date file the sync asks for changes since 0. A date file whose text is not a
        // number throws NumberFormatException, which is not caught here.
        final long since = Files.isRegularFile(dateFile)
                ? Long.parseLong(Files.readString(dateFile, StandardCharsets.UTF_8).trim()) : 0L;
        // Taken before the download, so changes made on the server while it runs fall after the
        // stored time and are fetched again by the next sync.
        final long start = System.currentTimeMillis();
        ZipTools.deflateArchive(folder,
                server.modelcfg().exportGeneratedCode(uuid, since).getFileContent().getInputStream(),
                new NullProgressMonitor());
        // Makes sure the folder exists before the date file is written into it.
        Files.createDirectories(folder);
        // Written only after the archive was unpacked; if fetching or unpacking throws, the old
        // time stays and the next sync fetches the same changes again.
        Files.writeString(dateFile, Long.toString(start), StandardCharsets.UTF_8);
        Log.logger(this).info("Synchronized the code of model configuration " + uuid + " changed since " + since); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private void warn(final String message) {
        Log.logger(this).warn(message);
        // Dialogs need the SWT display thread, so the dialog is posted with asyncExec and does not
        // block the syncing thread; with no workbench running, only the log entry remains.
        if (this.showWarnings && PlatformUI.isWorkbenchRunning()) {
            Display.getDefault().asyncExec(() -> MessageDialog.openWarning(null, "Code Synchronization", message)); //$NON-NLS-1$
        }
    }
}
