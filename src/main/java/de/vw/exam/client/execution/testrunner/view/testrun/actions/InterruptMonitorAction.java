/*
 * Action that asks the shared TestRunData singleton to move the test run into the INTERRUPT state.
 * It listens for test-state events and is enabled only while the reported status is RUN. The
 * constructor fires a TESTSTATE event after registering, so this action is already a listener when
 * that event goes out.
 */
package de.vw.exam.client.execution.testrunner.view.testrun.actions;

import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.api.testrun.TestRunEvent;
import de.vw.exam.client.execution.testrunner.api.testrun.TestStateListener;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class InterruptMonitorAction extends Action implements ActionFactory.IWorkbenchAction, TestStateListener {

	public static final String ID = "de.vw.exam.client.execution.testrunner.interruptMonitorAction";

	public InterruptMonitorAction() {

		setId(ID);
		setText("&Interrupt");
		setToolTipText("Interrupt the TestRun");
		setImageDescriptor(Activator.getImageDescriptor("icons/elcl16/suspend.gif"));
		setDisabledImageDescriptor(Activator.getImageDescriptor("icons/dlcl16/suspend.gif"));

		// Registration must come before the fire below for this action to receive that event.
		TestRunData.getInstance().addTestStateListener(this);
		TestRunData.getInstance().fireTestStateEvent(new TestRunEvent(TestRunEvent.TESTSTATE));
	}

	@Override
	public void dispose() {

		TestRunData.getInstance().removeTestStateListener(this);
	}

	@Override
	public void run() {

		// run can be invoked without the UI, for example by a key binding, so the check keeps an
		// interrupt from being requested unless the last event reported RUN.
		if (isEnabled()) {
			TestRunData.getInstance().setTestRunState(ITestRunnerGlobalKeys.INTERRUPT);
		}
	}

	@Override
	public void testStateChanged(TestRunEvent e) {

		if (e.status == ITestRunnerGlobalKeys.RUN) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}

	}
}
