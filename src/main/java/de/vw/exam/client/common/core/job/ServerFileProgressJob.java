/*
 * Runs a server-side operation that makes a file as an Eclipse job and passes the downloaded file
 * to the subclass. run stores the server from the repository singleton in a field, then calls the
 * hooks in a fixed order: executeOperation, hasResult, and handleResult with the download.
 * getServer therefore gives null before the first run and the last run's server afterwards.
 * Cancellation is checked only once, between the operation and the download.
 */
package de.vw.exam.client.common.core.job;

import de.vw.exam.client.rpc.api.ExamServer;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.shared.ws1.types.FileTO;

import java.rmi.RemoteException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A job that has the model server make a file and hands it on: {@link #run(IProgressMonitor)} takes
 * the server, runs {@link #executeOperation()} (which returns the id of the file the server made)
 * and, if {@link #hasResult()}, fetches that file and returns {@link #handleResult(FileTO)}. No
 * server, and every server error, ends the job with an ERROR status.
 */
public abstract class ServerFileProgressJob extends Job {

    /**
     * Plug-in id put into the ERROR statuses this job returns.
     */
    private static final String PLUGIN_ID = "de.vw.exam.client.execution.testrunner"; //$NON-NLS-1$

    /**
     * Set at the start of each run; null before the first run.
     */
    private ExamServer server;

    /**
     * @param name the job's name
     */
    public ServerFileProgressJob(final String name) {
        super(name);
    }

    @Override
    protected IStatus run(final IProgressMonitor monitor) {
        // The amount of work is unknown, so the monitor shows activity rather than progress.
        monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);
        try {
            // Set before executeOperation, so the operation can reach the server through
            // getServer().
            this.server = ExamServerRepo.INSTANCE.srv();
            final int fileId = executeOperation();
            // Asked only after the operation, so the answer can depend on what it did; when it is
            // false, the returned file id is dropped.
            if (!hasResult()) {
                return Status.OK_STATUS;
            }
            // An operation that already ran is not undone here; only the download and handleResult
            // are skipped.
            if (monitor.isCanceled()) {
                return Status.CANCEL_STATUS;
            }
            return handleResult(this.server.downloadFile(fileId));
        } catch (final RemoteException | ExamException e) {
            // Only these two exception types become an ERROR status; unchecked exceptions leave
            // run uncaught.
            return new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e);
        } finally {
            // Runs on every path, early returns and errors included.
            monitor.done();
        }
    }

    /**
     * @return the server the running job uses
     */
    protected ExamServer getServer() {
        return this.server;
    }

    /**
     * Has the server make the file.
     *
     * @return the id of the file the server made
     * @throws RemoteException if the server fails
     * @throws ExamException if the server cannot make the file
     */
    protected abstract int executeOperation() throws RemoteException, ExamException;

    /**
     * @return whether the file is fetched and handed to {@link #handleResult(FileTO)}
     */
    protected abstract boolean hasResult();

    /**
     * @param result the file the server made
     * @return the job's result
     */
    protected abstract IStatus handleResult(FileTO result);
}
