package de.vw.exam.client.execution.testrunner.view.exchangefile.actions;

import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.view.exchangefile.ExchangeDataView;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * Implements a deactivate action for all kind of execution data elements in the tree.
 * 
 * Deactivates a test element.
 * 
 */
public class DeactivateAction extends BaseExecutionDataAction {
	
	/**
	 * Deactivates each selected element together with all of its subelements.
	 */
	public DeactivateAction(final IWorkbenchWindow window) {
		super(window);
		setText("Deactivate"); //$NON-NLS-1$
		setToolTipText("Deactivate this element and the subelements in the TestRun"); //$NON-NLS-1$
		setImageDescriptor(Activator.getImageDescriptor("icons/elcl16/deactivate.gif")); //$NON-NLS-1$
	}
	
	public void run() {
		// Guards direct calls; the enable rules are in BaseExecutionDataAction.setEnableState.
		if (!isEnabled()) { return; }

		final Object[] sel = selection.toArray();
		for (final Object element : sel) {
			StateHelper.setStateWithHierarchy(element, false);
			
			final ExchangeDataView exchangeDataView = 
				(ExchangeDataView) window.getActivePage().findView("view.testrunner.executionData.nonRestricted"); //$NON-NLS-1$
			// The view may be closed; the state change is then applied without a refresh.
			if (exchangeDataView != null) {
				exchangeDataView.refresh();
			}
		}
	}	
}
