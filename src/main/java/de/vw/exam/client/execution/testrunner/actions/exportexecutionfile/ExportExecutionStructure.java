/*
 * Exports the execution structure of the selected test suite or test campaign. The command first
 * checks the user's functional right, then brings up the test runner perspective and its execution
 * data view. It then settles any suspended or running test run with the user. Finally it turns the
 * selection into a TestSuiteTO or TestCampaignTO, directly or through an adapter, and schedules an
 * ExportExecutionStructureJob with no release configuration id. The test-run checks follow the
 * same steps as ExportExecutionStructureUtil.handleRunningTestRuns.
 */
package de.vw.exam.client.execution.testrunner.actions.exportexecutionfile;

import de.vw.exam.client.common.adapter.ExamAdapterManager;
import de.vw.exam.client.common.adapter.IElementTOAdapter;
import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.api.Testrunner;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.utilities.util.functionalrights.IFunctionalRightsService;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.base.TestCampaignTO;
import de.vw.exam.shared.ws1.base.TestSuiteTO;
import de.vw.exam.shared.ws1.types.FunctionalRight;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.services.ISourceProviderService;

/**
 * This class represents the TestSuite context menu command
 * for export execution structure.
 */
public class ExportExecutionStructure extends AbstractHandler {

    /**
     * Returns null on every path; the effect is either a dialog or a scheduled job.
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {

        // Security check:
        // Abort if the user lacks the functional right to export the execution structure
        ISelection sel = HandlerUtil.getCurrentSelectionChecked(event);
        // Only the first selected element is used, so a multi-selection exports just one element.
        Object obj = ((IStructuredSelection)sel).getFirstElement();

        ISourceProviderService sourceProviderService = HandlerUtil.getActiveWorkbenchWindow(event).getService( ISourceProviderService.class );
        // The rights service is looked up as a source provider under this id, and the early return
        // gives the user no message.
        IFunctionalRightsService prov = (IFunctionalRightsService)sourceProviderService.getSourceProvider("de.vw.exam.client.application.core.functionalRights");      
        if(!prov.hasFunctionalRight(FunctionalRight.EXPORT_EXECUTION_STRUCTURE)) {
            return null;
        }

        // The perspective and view are shown before the state checks, so they appear even when the
        // export is then cancelled.
        RCPTools.showPerspective("perspective.testrunner.nonRestricted");
        RCPTools.showView("view.testrunner.executionData.nonRestricted");

        // Check if the testrun is in suspend state
        if (Testrunner.getTestrunData().getTestRunState() == ITestRunnerGlobalKeys.SUSPEND) {
            String title = "Open ExecutionData";
            String message = "There is a Test in suspended state at the moment." +
                    "Opening a new execution structure will abort the Test (it cannot be resumed any more).\n" +
            "Do you still want to continue?";
            // Yes aborts the suspended run and falls through to the export; No returns before
            // anything is scheduled.
            if(MessageDialog.openQuestion(HandlerUtil.getActiveShellChecked(event), title, message)) {
                TestRunData data = TestRunData.getInstance();
                // if we choose "Yes" in the question Dialog,
                // the suspended testrun is aborted
                data.getSuspendedTestrun().abort();
                // The reference is cleared after the abort so that TestRunData no longer holds the
                // aborted run.
                data.setSuspendedTestrun(null);
            } else {
                return null;
            }
        } else if (Testrunner.getTestrunData().getTestRunState() != ITestRunnerGlobalKeys.FINISH) {
            // a testrun is currently running
            MessageBox messageBox = new MessageBox(HandlerUtil.getActiveShellChecked(event), SWT.ICON_ERROR);
            // Any state other than SUSPEND or FINISH counts as a running test and blocks the
            // export.
            messageBox.setMessage("Could not open ExecutionData. There is a Test running at the moment!");
            messageBox.setText("Error opening ExecutionData");
            messageBox.open();
            return null;
        }

        // elem stays null when the selection is neither type and has no IElementTOAdapter, and
        // then nothing is scheduled.
        ModelElementTO elem = null;
        if (obj instanceof TestSuiteTO || obj instanceof TestCampaignTO) {
            elem = (ModelElementTO) obj;
        } else {
            // Other selected objects, such as tree wrappers, are converted through the adapter
            // manager; the result is checked again below because an adapter may yield another
            // type.
            IElementTOAdapter adapter = (IElementTOAdapter) ExamAdapterManager.getAdapter(obj, IElementTOAdapter.class);
            if (adapter != null) {
                elem = adapter.adapt(obj);
            }
        }

        if (elem instanceof TestSuiteTO || elem instanceof TestCampaignTO) {
            // The one-argument constructor passes null as the release configuration id to the
            // server export call.
            ExportExecutionStructureJob listJob = new ExportExecutionStructureJob(elem);
            // Marks the job as user-initiated so the Eclipse jobs framework shows its progress to
            // the user.
            listJob.setUser(true);
            listJob.schedule();
        }

        return null;
    }

}
