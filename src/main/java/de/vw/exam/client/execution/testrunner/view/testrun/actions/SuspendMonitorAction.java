/*
 * Action that suspends a running test run. It sets the shared TestRunData state to SUSPEND_DEINIT
 * and then calls suspendDeinit. It listens for test-state events and is enabled only on RUN,
 * unless suspend/continue is switched off in the preferences or the run is in debug mode.
 */
package de.vw.exam.client.execution.testrunner.view.testrun.actions;

import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.api.testrun.TestRunEvent;
import de.vw.exam.client.execution.testrunner.api.testrun.TestStateListener;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.preferences.Preferences;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class SuspendMonitorAction extends Action implements ActionFactory.IWorkbenchAction, TestStateListener {

	public static final String ID = "de.vw.exam.client.execution.testrunner.suspendMonitorAction";

	public SuspendMonitorAction() {

		setId(ID);
		setText("&Suspend");
		setToolTipText("Suspend the Testrun");
		setImageDescriptor(Activator.getImageDescriptor("icons/elcl16/term_restart.gif"));
		setDisabledImageDescriptor(Activator.getImageDescriptor("icons/dlcl16/term_restart.gif"));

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

			// The state is set before suspendDeinit is called, so listeners and suspendDeinit
			// already see SUSPEND_DEINIT.
			TestRunData.getInstance().setTestRunState(ITestRunnerGlobalKeys.SUSPEND_DEINIT);
			TestRunData.getInstance().suspendDeinit();
		}
	}

	@Override
	public void testStateChanged(final TestRunEvent e) {

		// Both conditions are read again on every event, so a preference change takes effect with
		// the next state event.
		boolean suspendDisabled = ((Preferences.isSuspendContinueDisabled()) || (TestRunData
				.getInstance().isDebug()));

		// Example: with debug mode on, even a RUN event leaves the action disabled.
		if (suspendDisabled) {
			setEnabled(false);
		} else {
			if (e.status == ITestRunnerGlobalKeys.RUN) {
				setEnabled(true);
			} else {
				setEnabled(false);
			}
		}
	}

}
