package de.vw.exam.client.execution.testrunner.testrun.job;

import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.common.types.BooleanByRef;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * Waits for {@link ReportJob} to finish and handles cancellation requests of the user.
 */
public class WaitOnReportJob extends Job {
	
	/* ************************************************************************
	 * 
	 * Fields
	 * 
	 * ************************************************************************
	 */
	
	protected final ReportJob reportJob;
	
	/**
	 * Flag to remember if user request job cancellation.
	 */
	protected boolean cancel = false;
	
	/**
	 * Makes sure only the first cancel request shows the dialog. Later cancel requests are
	 * ignored.
	 */
	private boolean cancelProcessed = false;
	
	/* ************************************************************************
	 * 
	 * Constructors
	 * 
	 * ************************************************************************
	 */

	public WaitOnReportJob(final ReportJob reportJob) {
		// The report job is polled, not joined, so the user can still cancel while waiting.
		super("Waiting for reporting to finish");
		this.reportJob = reportJob;
		
		// initialize an icon for the job
		setProperty(IProgressConstants.ICON_PROPERTY, Activator.getImageDescriptor("icons/view16/reportjob.gif"));
	}
	
	/* ************************************************************************
	 * 
	 * Methods
	 * 
	 * ************************************************************************
	 */
	
	/**
	 * {@inheritDoc}
	 * 
	 * Initializes the progressMonitor, loops while the {@link ReportJob} is running.
	 * At the end, it returns the internal status (which might have asked the user for
	 * cancel confirmation).
	 */
	@Override
	protected IStatus run(final IProgressMonitor pm) {
		pm.beginTask("Waiting...", IProgressMonitor.UNKNOWN);
		try {
			IStatus result = null;
			// A null result means keep waiting. Each pass sleeps 200 ms first.
			do {
				result = loop(pm);
			} while (result == null);
			return result;
		} finally {
			pm.done();
		}
	}
	
	/**
	 * Loop while job is not finished.
	 */
	private IStatus loop(final IProgressMonitor pm) {
		IStatus result = null;
		sleep(200);
		// NONE means the report job is neither scheduled nor running, so it has finished.
		if (this.reportJob.getState() == NONE) {
			result = Status.OK_STATUS;
		} else if (pm.isCanceled() && !this.cancelProcessed) {
			this.cancelProcessed = true;
			// syncExec blocks until the dialog on the UI thread is answered, so cancel is set
			// before processCancel reads it.
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					final int size = reportJob.getQueueSize();
					
					// ask user if job should be cancelled:
					final String message = new StringBuilder()
					.append("The Reporting Job writes reporting data into the database.\n")
					.append("Currently there are ").append(size).append(" elements in the queue.\n")
					.append("Canceling the Job will result in data being lost/not written to the database.\n")
					.append("Do you want to cancel the Job?")
					.toString();
					
					// "Yes" is index 0. The default button is index 1, "No".
					final MessageDialog dialog = new MessageDialog(RCPTools.getActiveShell(), "Cancel Reporting Job", null, message, MessageDialog.QUESTION, new String[] {"Yes", "No"}, 1);
					WaitOnReportJob.this.cancel = (dialog.open() == 0);
				}
			});
			result = processCancel(pm);
		}

		return result;
	}
	
	/**
	 * If {@link #cancel} is true, cancel the {@link #reportJob} and display a fallback way to terminate
	 * the job if it doesn't react to cancel.
	 */
	private IStatus processCancel(final IProgressMonitor pm) {
		IStatus result = null;
		if (this.cancel) {
			// Job.cancel() returns false while the job is running. A running job must notice the
			// cancellation itself.
			if (this.reportJob.cancel()) {
				// job was cancelled and stopped successfully.
				result = Status.CANCEL_STATUS;
			} else {
				// job won't stop. wait up to 7 seconds for it to finish.
				int i = 0;
				// Escalation: poll 7 times at 1 s, then interrupt, wait 2 s, then offer a kill.
				// That is about 9 s before the prompt.
				while (i < 7) {
					sleep(1000);
					if (this.reportJob.getState() == NONE) {
						result = Status.CANCEL_STATUS;
						break;
					} else {
						i++;
					}
				}
				// i is 7 only if the loop ended without seeing NONE.
				if (i == 7) {
					// interrupt the thread, then ask user if job should be killed
					this.reportJob.getThread().interrupt();
					sleep(2000);
					if (this.reportJob.getState() == NONE) {
						result = Status.CANCEL_STATUS;
					} else {
						final Display display = PlatformUI.getWorkbench().getDisplay();
						final BooleanByRef stop = new BooleanByRef(false);
						
						display.syncExec(new Runnable() {
							@Override
							public void run() {
								final String msg = new StringBuilder()
								.append("The Job does not respond to the cancel request.\n")
								.append("You can choose to forcefully kill it. This may result\n")
								.append("in unpredictable side effects.\n")
								.append("Do you want to kill the Job?")
								.toString();
								stop.set(MessageDialog.openQuestion(display.getActiveShell(), "Job is not responding", msg));
							}
						});
						
						// If the user declines, result stays null and run() keeps polling without
						// asking again.
						if (stop.toBoolean()) {
							stopThreadOfJob();
							result = Status.CANCEL_STATUS;
						}
					}
				}
			}
		} else {
			// The user answered No, so the monitor's canceled state is cleared.
			pm.setCanceled(false);
		}
		return result;
	}
	
	@SuppressWarnings("deprecation")
	private void stopThreadOfJob() {
		// Thread.stop throws ThreadDeath in the report thread at whatever point it is currently
		// executing.
		this.reportJob.getThread().stop();
	}

	private static void sleep(final int millis) {
		try {
			Thread.sleep(millis);
		} catch (final InterruptedException e) {
			// An interruption is swallowed and only ends the sleep early.
			e.printStackTrace();
		}
	}

}
