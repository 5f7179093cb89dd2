/*
 * Action that force-kills a test run after a warning dialog. On confirmation it sets the shared
 * TestRunData state to STOP and then fires a KILL_TESTRUN event to the test-state listeners. It is
 * enabled for every reported status except FINISH and SUSPEND and, unlike the other monitor
 * actions, sets no icon.
 */
package de.vw.exam.client.execution.testrunner.view.testrun.actions;

import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.api.testrun.TestRunEvent;
import de.vw.exam.client.execution.testrunner.api.testrun.TestStateListener;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

public class KillTestRunAction extends Action implements ActionFactory.IWorkbenchAction, TestStateListener {

	public static final String ID = "de.vw.exam.client.execution.testrunner.killTestRunAction";

	/**
	 * Used only to parent the confirmation dialog to this window's shell.
	 */
	private final IWorkbenchWindow window;

	public KillTestRunAction(final IWorkbenchWindow window) {

		this.window = window;
		setId(ID);
		setText("&Kill TestRun");

		TestRunData.getInstance().addTestStateListener(this);
		TestRunData.getInstance().fireTestStateEvent(new TestRunEvent(TestRunEvent.TESTSTATE));
	}

	@Override
	public void dispose() {
		TestRunData.getInstance().removeTestStateListener(this);
	}

	@Override
	public void run() {

		if (isEnabled()) {
			final MessageBox message = new MessageBox(window.getShell(), SWT.OK | SWT.CANCEL
					| SWT.ICON_WARNING);
			message.setMessage("Do you really want to kill the test-run ?" + Activator.CR
					+ "The pRunner will forced to terminate, so existing connections"
					+ Activator.CR + " to devices are not closed correctly.");
			message.setText("Kill TestRun");
			// open blocks until the user closes the dialog and returns the button pressed;
			// pressing Cancel or closing the dialog leaves the run untouched.
			final int ok = message.open();
			if (ok == SWT.OK) {

				// The state is set before the event is fired, so listeners reacting to
				// KILL_TESTRUN already see STOP.
				TestRunData.getInstance().setTestRunState(ITestRunnerGlobalKeys.STOP);
				TestRunData.getInstance().fireTestStateEvent(
						new TestRunEvent(TestRunEvent.KILL_TESTRUN));
			}
		}
	}

	@Override
	public void testStateChanged(final TestRunEvent e) {

		// Example: RUN or INTERRUPT enables the action, FINISH or SUSPEND disables it.
		if ((e.status != ITestRunnerGlobalKeys.FINISH) && (e.status != ITestRunnerGlobalKeys.SUSPEND)) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}
}
