/*
 * Action that stops a test run after a yes/no question. A suspended run is aborted through its
 * stored ISuspendedTestrun, which is then cleared; any other run gets the DEINIT state. In both
 * cases TestRunData.testrunStopped is called afterwards. The action listens for test-state events
 * and is enabled while the status is RUN, INTERRUPT or SUSPEND.
 */
package de.vw.exam.client.execution.testrunner.view.testrun.actions;

import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.api.testrun.TestRunEvent;
import de.vw.exam.client.execution.testrunner.api.testrun.TestStateListener;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

public class TerminateMonitorAction extends Action implements ActionFactory.IWorkbenchAction, TestStateListener {

	/**
	 * Parent window whose shell hosts the confirmation question.
	 */
	private final IWorkbenchWindow window;
	public static final String ID = "de.vw.exam.client.execution.testrunner.terminateMonitorAction";

	public TerminateMonitorAction(final IWorkbenchWindow window) {

		this.window = window;
		setId(ID);
		setText("&Terminate");
		setToolTipText("Stop the TestRun");
		setImageDescriptor(Activator.getImageDescriptor("icons/elcl16/stop.gif"));
		setDisabledImageDescriptor(Activator.getImageDescriptor("icons/dlcl16/stop.gif"));

		TestRunData.getInstance().addTestStateListener(this);
		TestRunData.getInstance().fireTestStateEvent(new TestRunEvent(TestRunEvent.TESTSTATE));
	}

	@Override
	public void dispose() {

		TestRunData.getInstance().removeTestStateListener(this);
	}

	/**
	 * Running the action. Terminate the test-run, when a answer YES.
	 */
	@Override
	public void run() {

		if (isEnabled()) {
			// openQuestion blocks and returns true only for Yes; No or closing the dialog changes
			// nothing.
			boolean abort = MessageDialog.openQuestion(window.getShell(), "Stop TestRun",
					"Do you really want to stop the test-run ?");

			TestRunData data = TestRunData.getInstance();
			if (abort) {
				// A suspended run needs an explicit abort of its stored object rather than a state
				// change.
				if (data.getTestRunState() == ITestRunnerGlobalKeys.SUSPEND) {
					// abort the suspended test-run
					data.getSuspendedTestrun().abort();
					// Clearing the reference keeps a later resume from finding the aborted run.
					data.setSuspendedTestrun(null);
				} else {
					data.setTestRunState(ITestRunnerGlobalKeys.DEINIT);
				}
				// Called on both branches, after the state change or the abort.
				data.testrunStopped();
			}
		}
	}

	@Override
	public void testStateChanged(final TestRunEvent e) {

		// Example: INTERRUPT keeps the action enabled, FINISH or SUSPEND_DEINIT disables it.
		if ((e.status == ITestRunnerGlobalKeys.RUN) || (e.status == ITestRunnerGlobalKeys.INTERRUPT)
				|| (e.status == ITestRunnerGlobalKeys.SUSPEND)) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}

}
