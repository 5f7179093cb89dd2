/*
 * Decrements the Runs value of every selected test element through its IExchangeFileAdapter. It
 * then updates each element's tree item in the exchange data view if that view is open. Enablement
 * follows the base rules, plus a check that the selection does not start with a TestCampaignType.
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
 * Decrements the Runs attribute of the selected test elements.
 * 
 */
public class DecrementRunsAction extends BaseExecutionDataAction {
	
	public DecrementRunsAction(final IWorkbenchWindow window) {
		super(window);
		setText("Decrement Runs"); //$NON-NLS-1$
		setToolTipText("Decrement the Runs Attribute of this TestElement."); //$NON-NLS-1$
		setImageDescriptor(Activator.getImageDescriptor("icons/elcl16/decRuns.gif")); //$NON-NLS-1$
	}
	
	public void run() {
		if (!isEnabled()) { return; }

		final Object[] sel = selection.toArray();
		
		IExchangeFileAdapter adapter; 
		for (final Object element : sel) {
			// Each element is adapted on its own, so a mixed selection uses the adapter that
			// matches each node's type.
			adapter = Platform.getAdapterManager().getAdapter(element, IExchangeFileAdapter.class);
			adapter.decrementRuns(element);

			final ExchangeDataView exchangeDataView = 
				(ExchangeDataView) window.getActivePage().findView("view.testrunner.executionData.nonRestricted"); //$NON-NLS-1$
			if (exchangeDataView != null) {
				exchangeDataView.getTreeViewer().update(element, null);
			}
		}
	}
	
	@Override
	protected void setEnableState() {
		if (EXAMExchangeFileParser.getInstance().isRepeatAnalysis()) {
			setEnabled(false);
		} else {
			if (selection != null) {
				// Only the first element is tested. For example, a suite followed by the campaign
				// in the selection still enables the action.
				setEnabled((selection.size() >= 1) 
						&& !testRunning
						&& !(selection.getFirstElement() instanceof TestCampaignType));
			} else {
				setEnabled(false);
			}
		}
	}
}
