/*
 * Variant of the continue action that resumes a suspended test run without initializing
 * AdminCases. It listens for test-state events and is enabled only when the reported status is
 * SUSPEND. On run it calls resumeWithoutAdminCases on the ISuspendedTestrun kept in TestRunData;
 * if the stored state is not SUSPEND, it sets the state to RUN instead.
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

public class ResumeWithoutAdminCasesMonitorAction extends Action implements ActionFactory.IWorkbenchAction,
	TestStateListener {

    public static final String ID = "de.vw.exam.client.execution.testrunner.resumeWithoutAdminCasesMonitorAction";

    public ResumeWithoutAdminCasesMonitorAction() {

	setId(ID);
	setText("&Continue without AdminCases");
	setToolTipText("Continue the TestRun without initializing AdminCases");
	setImageDescriptor(Activator.getImageDescriptor("icons/elcl16/resume.gif"));
	setDisabledImageDescriptor(Activator.getImageDescriptor("icons/dlcl16/resume.gif"));

	// Registering before firing lets this action receive the TESTSTATE event and take its initial
	// enabled state from it.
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
	    // This branch sets RUN directly; with enabling tied to SUSPEND, the usual path is the else
	    // branch below.
	    if (TestRunData.getInstance().getTestRunState() != ITestRunnerGlobalKeys.SUSPEND) {
		TestRunData.getInstance().setTestRunState(ITestRunnerGlobalKeys.RUN);
	    } else {
		ISuspendedTestrun testrun = TestRunData.getInstance().getSuspendedTestrun();
		if (testrun != null) {
		    // The only behavioural difference from ResumeMonitorAction: this call is made instead
		    // of resume.
		    testrun.resumeWithoutAdminCases();
		} else {
		    // When no suspended run is stored, the error is logged and the state is left as it is.
		    Log.logger(this).error("No suspended Testrun found. Cannot resume.");
		}

	    }
	}
    }

    @Override
    public void testStateChanged(final TestRunEvent e) {

	// Unlike ResumeMonitorAction, INTERRUPT does not enable this action.
	if (e.status == ITestRunnerGlobalKeys.SUSPEND) {
	    setEnabled(true);
	} else {
	    setEnabled(false);
	}
    }
}
