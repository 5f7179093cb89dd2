package de.vw.exam.client.execution.testrunner.util;

import de.vw.exam.client.execution.codesync.CodeSync;
import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.api.util.CodeSynchronizer;
import de.vw.exam.client.rpc.api.ExamServer;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.project.ProjectLifecycleAdapter;
import de.vw.exam.client.utilities.util.project.ProjectLifecycleNotifier;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;

import java.io.IOException;
import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Runs an incremental code sync when a project is opened, and lets a caller block in waitFor until
 * that sync has run.
 */
public class CodeSyncListener extends ProjectLifecycleAdapter {

	/**
	 * Cycles: 120 * 1s = 2 min
	 */
	private static final int MAX_WAIT = 120;

	private boolean hasStarted = false;
	private boolean finished = false;

	private final boolean showWarnings;

	/**
	 * Listens to the codesync and blocks the caller as long the code sync is
	 * running.
	 * 
	 * @param showWarnings
	 *            if true, shows a warning if the execution file contains model
	 *            config uuids that cannot be synced.
	 */
	public CodeSyncListener(boolean showWarnings) {
		this.showWarnings = showWarnings;
	}

	@Override
	public void projectOpened(IProject project) {
		// Set before the sync starts, so waitFor leaves its start wait while the sync is still
		// running.
		hasStarted = true;
		try {
			ExamExchangeDataType executionData = EXAMExchangeFileParser.getInstance().getExchangeData();
			// With no execution file loaded nothing is synced, but the listener is still marked
			// finished.
			if (executionData != null) {
				Collection<String> configUUIDs = CodeSynchronizer.getConfigUUIDs(executionData);
				CodeSync sync = new CodeSync(showWarnings);
				try {
					ExamServer server = ExamServerRepo.INSTANCE.srv();
					Log.logger(this).info("Synchronizing code...");
					sync.doIncrementalCodeSync(server, configUUIDs, new NullProgressMonitor());
					Log.logger(this).info("Codesync finished successfully");
				} catch (IOException | ExamException e) {
					Log.logger(this).error(e.getMessage(), e);
				}
			}
		} finally {
			// Set in finally so that even an unchecked exception from the sync ends the second
			// loop in waitFor.
			finished = true;
			ProjectLifecycleNotifier.unregister(this);
		}
	}

	/**
	 * Waits till opening the project has started and the following code
	 * synchronization has completed
	 */
	public void waitFor() {
		int timeout = 0;
		// At most MAX_WAIT one-second sleeps; an interrupted sleep is not counted, so the wait can
		// exceed two minutes.
		while (!hasStarted && (timeout < MAX_WAIT)) {
			try {
				Thread.sleep(1000);
				timeout++;
			} catch (InterruptedException e) {
				// Ignore
			}
		}
		if (!hasStarted) {
			Log.logger(this)
					.error("Timeout while waiting for Codesync to start. No Codesync will be done.");
			// Unregistered here so that a project opened later does not start a sync nobody waits
			// for.
			ProjectLifecycleNotifier.unregister(this);
			return;
		}
		// Once started, this loop has no limit and returns only after projectOpened has finished.
		while (!finished) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// Ignore
			}
		}
	}

}
