package de.vw.exam.client.execution.testrunner.view.exchangefile.actions;

import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.view.exchangefile.ExchangeDataView;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * Implements an activate action for all kind of execution data elements in the tree.
 * 
 * Activates a test element.
 * 
 */
public class ActivateAction extends BaseExecutionDataAction {

	/**
	 * Activates each selected element together with all of its subelements.
	 */
	public ActivateAction(final IWorkbenchWindow window) {
		super(window);
		setText("Activate"); //$NON-NLS-1$
		setToolTipText("Activate this element and all subelements in the TestRun"); //$NON-NLS-1$
		setImageDescriptor(Activator.getImageDescriptor("icons/elcl16/activate.gif")); //$NON-NLS-1$
	}

	public void run() {
		// Guards direct calls; the enable rules are in BaseExecutionDataAction.setEnableState.
		if (!isEnabled()) { return; }

		final Object[] sel = selection.toArray();
		for (final Object element : sel) {
			StateHelper.setStateWithHierarchy(element, true);
			
			// The view may be closed; the state change is then applied without a refresh.
			final ExchangeDataView exchangeDataView = 
				(ExchangeDataView) window.getActivePage().findView("view.testrunner.executionData.nonRestricted"); //$NON-NLS-1$
			if (exchangeDataView != null) {
				exchangeDataView.refresh();
			}
		}
	}
}
