/*
 * Increments the runs count of every selected test element in the exchange data tree and updates
 * each one's label. For each element, the platform adapter manager supplies an
 * IExchangeFileAdapter that does the increment, and the open exchange data view is then told to
 * update that element. Enablement is recomputed in setEnableState from the parser singleton's
 * repeat-analysis flag and from the inherited selection and testRunning fields.
 */
package de.vw.exam.client.execution.testrunner.view.exchangefile.actions;

import de.vw.exam.client.execution.executionfile.adapter.IExchangeFileAdapter;
import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.view.exchangefile.ExchangeDataView;
import de.vw.exam.shared.common.executionfile.model.TestCampaignType;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Action to set the number of runs for a test element to next higher number.
 */
public class IncrementRunsAction extends BaseExecutionDataAction {

    /**
     * The constructor.
     * 
     * @param window
     *            the Window in which the tree is displayed
     */
    
	public IncrementRunsAction(final IWorkbenchWindow window) {
    	super (window);
    	setText("Increment Runs");
        setToolTipText("Increment the Runs Attribute of this TestElement.");
        setImageDescriptor(Activator.getImageDescriptor("icons/elcl16/incRuns.gif"));

    }

    /**
     * {@inheritDoc}
     */
    public void run() {
        // Enablement is checked again here, so a call made while the action is disabled changes
        // nothing.
        if (isEnabled()) {
            for (Object element : selection.toArray()) {
                IExchangeFileAdapter adapter = Platform.getAdapterManager()
                        .getAdapter(element, IExchangeFileAdapter.class);
                adapter.incrementRuns(element);

                // The view is found by its id on the active page for each element; if it is not
                // open, only the model is changed.
                ExchangeDataView fileView =
                        (ExchangeDataView) window.getActivePage().findView(
                                "view.testrunner.executionData.nonRestricted");
                if (fileView != null) {
                    // Passing null as the property list makes the viewer refresh only this
                    // element's label, not its children.
                    fileView.getTreeViewer().update(element, null);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setEnableState() {
    	// While a repeat analysis is active the action stays disabled, whatever the selection.
    	if (EXAMExchangeFileParser.getInstance().isRepeatAnalysis()) {
            this.setEnabled(false);
        } else if (selection != null) {
            // Only the first selected element is tested against TestCampaignType, so a selection
            // that starts with a campaign disables the action.
            setEnabled(selection.size() >= 1
                    && !testRunning
                    && !(selection.getFirstElement() instanceof TestCampaignType));
        } else {
            this.setEnabled(false);
        }
    }
}
