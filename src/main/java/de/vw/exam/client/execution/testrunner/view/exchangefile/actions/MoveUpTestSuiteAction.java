/*
 * Moves every selected test suite one position up within its parent and refreshes that parent in
 * the exchange data view. Each element is adapted to IWorkbenchAdapter and cast to
 * ITestSuiteAdapter, which performs the move. The action is enabled only when no test is running,
 * all selected elements are TestSuiteType and the first suite's parent is a TestCampaignType.
 */
package de.vw.exam.client.execution.testrunner.view.exchangefile.actions;

import de.vw.exam.client.execution.executionfile.adapter.ITestSuiteAdapter;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.view.exchangefile.ExchangeDataView;
import de.vw.exam.shared.common.executionfile.model.IHierarchicalExecutionObject;
import de.vw.exam.shared.common.executionfile.model.TestCampaignType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Action to move a test suite one item up.
 */
public class MoveUpTestSuiteAction extends BaseExecutionDataAction {

    /**
     * The constructor.
     * 
     * @param window
     *            the Window in which the tree is displayed
     */
    public MoveUpTestSuiteAction(final IWorkbenchWindow window) {
    	super(window);
        setText("Move Up TestSuite");
        setToolTipText("Move the TestSuite one Position up.");
        setImageDescriptor(Activator.getImageDescriptor("icons/elcl16/testSuiteMoveUp.gif"));
    }

    /**
     * {@inheritDoc}
     */
    public void run() {
        if (isEnabled()) {
            // The selection is walked in order, first to last, so the upper suites move first;
            // this mirrors the reverse loop of the move-down action.
            for (Object element : selection.toArray()) {
                // The adapter found for IWorkbenchAdapter must also implement ITestSuiteAdapter,
                // otherwise this cast throws ClassCastException.
                ITestSuiteAdapter adapter =
                        (ITestSuiteAdapter) Platform.getAdapterManager().getAdapter(element,
                                IWorkbenchAdapter.class);
                // true selects the upward direction.
                adapter.moveTestSuite(element, true);
                ExchangeDataView exchangeDataView =
                        (ExchangeDataView) window.getActivePage().findView(
                                "view.testrunner.executionData.nonRestricted");
                if (exchangeDataView != null) {
                    // Refreshing the parent with updateLabels false reloads the sibling order
                    // without relabelling them.
                    exchangeDataView.getTreeViewer().refresh(adapter.getParent(element), false);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setEnableState() {
        if (selection != null) {
            boolean isEnabled = selection.size() >= 1 && !testRunning;

            if (isEnabled) {
                for (Object element : selection.toArray()) {
                    // The first element that is not a suite ends the loop and disables the action.
                    isEnabled = isEnabled && element instanceof TestSuiteType;

                    if (!isEnabled) {
                        break;
                    }
                }
                
                if (isEnabled) {
                	// The earlier loop guarantees this cast; only this first suite's parent is
                	// checked.
                	TestSuiteType ts = (TestSuiteType) selection.getFirstElement();
                    IHierarchicalExecutionObject parent = ts.getParent();
                    isEnabled = parent instanceof TestCampaignType;
                }
            }
            this.setEnabled(isEnabled);
        } else {
            this.setEnabled(false);
        }
    }
}
