/*
 * Moves every selected test suite one position down within its parent and refreshes that parent in
 * the exchange data view. Each element is adapted to IWorkbenchAdapter and cast to
 * ITestSuiteAdapter, which performs the move. setEnableState allows the action only when no test
 * is running, every selected element is a TestSuiteType and the first one's parent is a
 * TestCampaignType.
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
 * Action to move a test suite one item down.
 */
public class MoveDownTestSuiteAction extends BaseExecutionDataAction {

    /**
     * The constructor.
     * 
     * @param window
     *            the Window in which the tree is displayed
     */
    
	public MoveDownTestSuiteAction(final IWorkbenchWindow window) {
    	super(window);
        setText("Move Down TestSuite");
        setToolTipText("Move the TestSuite one Position down.");
        setImageDescriptor(Activator.getImageDescriptor("icons/elcl16/testSuiteMoveDown.gif"));
    }

    /**
     * {@inheritDoc}
     */
    public void run() {
        if (isEnabled()) {
            Object[] elements = selection.toArray();
            
            // The selection is walked from last to first, so the lower selected suites are moved
            // before the ones above them.
            for (int size = selection.size(), i = size - 1; i >= 0; --i) {
            	Object element = elements[i];
            	// The adapter is requested as IWorkbenchAdapter but used as ITestSuiteAdapter, so
            	// the registered adapter must implement both or the cast throws
            	// ClassCastException.
            	ITestSuiteAdapter adapter =
                    (ITestSuiteAdapter) Platform.getAdapterManager().getAdapter(element,
                            IWorkbenchAdapter.class);
            	// false selects the downward direction; MoveUpTestSuiteAction passes true.
            	adapter.moveTestSuite(element, false);
                ExchangeDataView exchangeDataView =
                        (ExchangeDataView) window.getActivePage().findView(
                                "view.testrunner.executionData.nonRestricted");
                if (exchangeDataView != null) {
                    // The parent is refreshed with updateLabels false, so the children's order is
                    // read again from the model without recomputing every label.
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
                    // The check stops at the first element that is not a TestSuiteType, so any
                    // mixed selection disables the action.
                    isEnabled = isEnabled && element instanceof TestSuiteType;

                    if (!isEnabled) {
                        break;
                    }
                }
                
                if (isEnabled) {
                	// Only the first selected suite's parent is checked; this cast is safe because
                	// the loop above proved every element is a TestSuiteType.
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
