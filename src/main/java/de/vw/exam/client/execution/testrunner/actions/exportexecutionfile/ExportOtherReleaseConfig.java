/*
 * Lets the user pick one release configuration of the selected test suite and export the execution
 * structure built from it. The configurations are loaded from the server and shown in a list
 * dialog. After a confirmed choice, the shared test-run check runs and an
 * ExportExecutionStructureJob is scheduled with the chosen id. A selection that is not a
 * TestSuiteTO ends the command silently.
 */
package de.vw.exam.client.execution.testrunner.actions.exportexecutionfile;

import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.ws1.base.TestSuiteTO;
import de.vw.exam.shared.ws1.browser.ReleaseConfigBrowserTO;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Shows a dialog and lets the user select a release configuration to export the execution structure with.
 */
public class ExportOtherReleaseConfig extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {

        // Null when the selection is not structured or its first element is not a TestSuiteTO.
        final TestSuiteTO currentTestSuite = getCurrentTestSuite(event);
        if (currentTestSuite == null) {
            return null;
        }

        // load the configs
        List<ReleaseConfigBrowserTO> configs = loadReleaseConfigs(currentTestSuite);

        ElementListSelectionDialog dlg =
                new ElementListSelectionDialog(HandlerUtil.getActiveShellChecked(event),
                        new ReleaseConfigLabelProvider());
        dlg.setTitle("Select ReleaseConfiguration");
        dlg.setMessage("ReleaseConfiguration:");
        dlg.setBlockOnOpen(true);
        // If loading failed, the list is empty and the dialog opens with nothing to choose.
        dlg.setElements(configs.toArray());
        // Cancel or close ends the command without any change.
        if (dlg.open() == Window.OK) {
            Object config = dlg.getFirstResult();
            // The instanceof test also covers a null first result.
            if (config instanceof ReleaseConfigBrowserTO) {

                // The test-run check comes after the choice, so cancelling the list never aborts a
                // suspended run.
                boolean readyForExport = ExportExecutionStructureUtil.handleRunningTestRuns(
                        HandlerUtil.getActiveShellChecked(event));

                if (readyForExport) {
                    ExportExecutionStructureJob listJob =
                            new ExportExecutionStructureJob(currentTestSuite, ((ReleaseConfigBrowserTO)config).getId());
                    listJob.setUser(true);
                    listJob.schedule();
                }
            }
        }

        return null;
    }

    /**
     * Server errors are logged as a warning with the suite's display name and become an empty list
     * instead of failing the command.
     */
    private List<ReleaseConfigBrowserTO> loadReleaseConfigs(final TestSuiteTO currentTestSuite) {
        try {
            return ExamServerRepo.INSTANCE.srv().modelcfg().getAllReleaseConfigs(currentTestSuite.getId());
        } catch (RemoteException | ExamException e) {
            Log.logger(this).warn(e, "Unable to load ReleaseConfigurations for TestSuite " + currentTestSuite.getName().getDisplayText());
            return Collections.emptyList();
        }
    }

    /**
     * Only the first element of a structured selection is considered.
     */
    private static TestSuiteTO getCurrentTestSuite(ExecutionEvent event) throws ExecutionException {
        ISelection sel = HandlerUtil.getCurrentSelectionChecked(event);
        if (sel instanceof IStructuredSelection) {
            Object selected = ((IStructuredSelection)sel).getFirstElement();
            if (selected instanceof TestSuiteTO) {
                return (TestSuiteTO)selected;
            }
        }
        return null;
    }

}
