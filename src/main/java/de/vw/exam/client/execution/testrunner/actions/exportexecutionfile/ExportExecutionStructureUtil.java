package de.vw.exam.client.execution.testrunner.actions.exportexecutionfile;

import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.api.Testrunner;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.common.types.BooleanByRef;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Static helpers only. The private constructor prevents instances.
 */
public class ExportExecutionStructureUtil {

    private ExportExecutionStructureUtil() {
        super();
    }

    /**
     * Handles the running test runs for the export functions.
     * Only call inside the UI thread.
     *
     * @param activeShell the active shell in which this is executed.
     *
     * @return True, when no test run blocks the export and a suspended test run, if any, has been aborted.
     */
    public static boolean handleRunningTestRuns(Shell activeShell) {
        // Shown before the checks, so the view is open even when false is returned.
        RCPTools.showPerspective("perspective.testrunner.nonRestricted");
        RCPTools.showView("view.testrunner.executionData.nonRestricted");

        // Check if the testrun is in suspend state
        if (Testrunner.getTestrunData().getTestRunState() == ITestRunnerGlobalKeys.SUSPEND) {
            String title = "Open ExecutionData";
            String message = "There is a Test in suspended state at the moment." +
                    "Opening a new execution structure will abort the Test (it cannot be resumed any more).\n" +
                    "Do you still want to continue?";
            // No keeps the suspended run and returns false. Yes aborts it, and it cannot be
            // resumed.
            if(MessageDialog.openQuestion(activeShell, title, message)) {
                TestRunData data = TestRunData.getInstance();
                // if we choose "Yes" in the question Dialog,
                // the suspended testrun is aborted
                data.getSuspendedTestrun().abort();
                // The reference is cleared so the aborted run is no longer held as the suspended
                // one.
                data.setSuspendedTestrun(null);
            } else {
                return false;
            }
        } else if (Testrunner.getTestrunData().getTestRunState() != ITestRunnerGlobalKeys.FINISH) {
            // a testrun is currently running
            MessageBox messageBox = new MessageBox(activeShell, SWT.ICON_ERROR);
            // Any state other than suspended or -1 counts as running and blocks with an error. The
            // user gets no choice.
            messageBox.setMessage("Could not open ExecutionData. There is a Test running at the moment!");
            messageBox.setText("Error opening ExecutionData");
            messageBox.open();
            return false;
        }

        // Reached when the state is -1 or after the suspended run has been aborted.
        return true;
    }

    /**
     * Handles the running test runs within the UI thread.
     *
     * @param shell optional active shell. If null, the current active shell will be used.
     *
     * @return True, when no test run blocks the export and a suspended test run, if any, has been aborted.
     */
    public static boolean handleRunningTestRunsSyncExec(final Shell shell) {
        // finish the handling of running testruns in the UI thread
        final BooleanByRef result = new BooleanByRef();

        // syncExec blocks the calling thread until run() has finished on the UI thread. Called
        // from the UI thread, it runs directly.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                Shell activeShell = shell;
                // The fallback shell is looked up inside the UI thread.
                if (shell == null) {
                    activeShell = RCPTools.getActiveShell();
                }
                result.set(handleRunningTestRuns(activeShell));
            }
        });
        // all was good or user agreed to abort the suspended test run
        return result.toBoolean();
    }

}
