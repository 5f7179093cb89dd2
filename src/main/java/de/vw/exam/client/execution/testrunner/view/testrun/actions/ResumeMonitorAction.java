/*
 * Action that continues a paused test run. Which way it continues depends on the state held by
 * TestRunData: a suspended run is resumed through its ISuspendedTestrun object, and any other
 * state is simply set back to RUN. It listens for test-state events and is enabled while the
 * status is INTERRUPT or SUSPEND.
 */
package de.vw.exam.client.execution.testrunner.view.testrun.actions;

import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.api.testrun.TestRunEvent;
import de.vw.exam.client.execution.testrunner.api.testrun.TestStateListener;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.testrun.ISuspendedTestrun;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.utilities.util.log.Log;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class ResumeMonitorAction extends Action implements ActionFactory.IWorkbenchAction, TestStateListener {

	public static final String ID = "de.vw.exam.client.execution.testrunner.resumeMonitorAction";

	public ResumeMonitorAction() {

		setId(ID);
		setText("&Continue");
		setToolTipText("Continue the TestRun");
		setImageDescriptor(Activator.getImageDescriptor("icons/elcl16/resume.gif"));
		setDisabledImageDescriptor(Activator.getImageDescriptor("icons/dlcl16/resume.gif"));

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
			// Because the action is enabled only on INTERRUPT or SUSPEND, this branch normally
			// handles an interrupted run, which continues by switching its state back to RUN.
			if (TestRunData.getInstance().getTestRunState() != ITestRunnerGlobalKeys.SUSPEND) {
				TestRunData.getInstance().setTestRunState(ITestRunnerGlobalKeys.RUN);
			} else {
				// A suspended run cannot be continued by a state change alone; it needs the stored
				// ISuspendedTestrun.
				ISuspendedTestrun testrun = TestRunData.getInstance().getSuspendedTestrun();
				if (testrun != null) {
					testrun.resume();
				} else {
					// With no stored run nothing is resumed and the state stays SUSPEND.
					Log.logger(this).error("No suspended Testrun found. Cannot resume.");
				}
			}
		}
	}

	@Override
	public void testStateChanged(final TestRunEvent e) {

		// Example: INTERRUPT enables the action, while RUN or FINISH disables it.
		if (e.status == ITestRunnerGlobalKeys.INTERRUPT || e.status == ITestRunnerGlobalKeys.SUSPEND) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}

	}
}
