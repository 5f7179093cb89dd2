/*
 * Lets the user pick a SystemConfiguration for one selected TestSuite through a wizard and writes
 * it back through the node's ITestSuiteAdapter. The inherited selection and test-state listeners
 * drive setEnableState. run opens SystemConfigurationWizard preloaded with the node's current
 * configuration and version-config UUID, and stores the result only on OK. It then updates the
 * tree item and the properties page of the exchange data view if that view is open.
 */
package de.vw.exam.client.execution.testrunner.view.exchangefile.actions;

import de.vw.exam.client.execution.executionfile.adapter.ITestSuiteAdapter;
import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.view.exchangefile.ExchangeDataView;
import de.vw.exam.client.execution.testrunner.wizard.SystemConfigurationWizard;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * A action for assigning a SystemConfiguration to a TestSuite.
 * 
 */
public class AssignSystemConfigurationAction extends BaseExecutionDataAction {
	
	public AssignSystemConfigurationAction(final IWorkbenchWindow window) {
		super(window);
		setText("Assign SystemConfiguration"); //$NON-NLS-1$
		setToolTipText("Assign a specific SystemConfiguration to a TestSuite."); //$NON-NLS-1$
		setImageDescriptor(Activator.getImageDescriptor("icons/elcl16/assignSystemConfiguration.gif")); //$NON-NLS-1$
	}

	public void run() {
		if (!isEnabled()) { return; }

		// A second guard, because getFirstElement below needs a non-empty selection.
		if ((selection == null) || selection.isEmpty()) { return; }
		
		final Object treeNode = selection.getFirstElement();
		final IWorkbenchAdapter wbAdapter = 
			Platform.getAdapterManager().getAdapter(treeNode, IWorkbenchAdapter.class);
		
		// Only nodes whose workbench adapter is an ITestSuiteAdapter are handled; for any other
		// node run does nothing.
		if (wbAdapter instanceof ITestSuiteAdapter) {
			final ITestSuiteAdapter adapter = (ITestSuiteAdapter) wbAdapter;
		
			final SystemConfigurationWizard sysConfWizard = new SystemConfigurationWizard(
					adapter.getSystemConfiguration(treeNode), adapter.getVersionConfigUUID(treeNode),
					true);
			final WizardDialog wizardDialog = new WizardDialog(window.getShell(), sysConfWizard);
			wizardDialog.setHelpAvailable(true);
			
			if (wizardDialog.open() != Window.OK) { return; }

			adapter.setSystemConfiguration(treeNode, sysConfWizard.getSystemConfiguration());

			// reload data in viewer
			final ExchangeDataView exchangeDataView = 
				(ExchangeDataView) window.getActivePage().findView("view.testrunner.executionData.nonRestricted"); //$NON-NLS-1$
			if (exchangeDataView == null) { return; }
			
			// Passing null properties to update refreshes this node's label and icon only, not the
			// whole tree.
			exchangeDataView.getTreeViewer().update(treeNode, null);
			
			// refresh properties page if a tab is currently shown
			final TabbedPropertySheetPage properties = exchangeDataView.getProperties();
			// getCurrentTab is null when no tab is displayed, and then refreshing the page is
			// skipped.
			if ((properties != null) && (properties.getCurrentTab() != null)) {
				properties.refresh();
			}
		}
	}

	/**
	 * The assigning of SystemConfiguration is only possible when
	 * <ul>
	 * <li>exactly one tree node is selected</li>
	 * <li>this tree node is of type TestSuiteType</li>
	 * <li>no test is running</li>
	 * <li>it isn't a repeatedly analysed data file</li>
	 * </ul>
	 */
	@Override
	protected void setEnableState() {
		// This is stricter than the base rule: exactly one element must be selected, and it must
		// itself be a TestSuiteType. For example, two selected suites disable the action.
		if (EXAMExchangeFileParser.getInstance().isRepeatAnalysis()) {
			setEnabled(false);
		} else {		
			if (selection != null) {
				setEnabled((selection.size() == 1) 
						&& !testRunning
						&& (selection.getFirstElement() instanceof TestSuiteType));
			} else {
				setEnabled(false);
			}
		}
	}
}
