/*
 * Runs CommandlineHandler.handleCommandline as a background job named "Startup", reporting unknown
 * progress and always returning OK status.
 */
package de.vw.exam.client.execution.testrunner.util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class HandleCommandLineJob extends Job {

	public HandleCommandLineJob() {
		super("Startup"); //$NON-NLS-1$
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Errors are logged inside handleCommandline, so the job itself does not signal failure.
		monitor.beginTask("Startup", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
		CommandlineHandler.handleCommandline();
		monitor.done();
		return Status.OK_STATUS;
	}

}
