/*
 * Reopens TestCampaignWizard in edit mode to change the loaded TestCampaign's description and add
 * test suites. run first checks TestRunData: the user may confirm aborting a suspended run, while
 * any other unfinished run blocks editing with an error box. After OK, the description is written
 * into the parsed exchange data, and a user-visible AddTestSuitesJob adds the chosen suites.
 * Enablement ignores the selection and depends only on whether exchange data with a TestCampaign
 * is loaded.
 */
package de.vw.exam.client.execution.testrunner.view.exchangefile.actions;

import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.api.job.AddTestSuitesJob;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.wizard.TestCampaignWizard;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Implements an action to reopen the TestCampaignWizard to edit the TestCampaign.
 * 
 */
public class EditTestCampaignAction extends BaseExecutionDataAction {
	
	public EditTestCampaignAction(final IWorkbenchWindow window) {
		super(window);
		setText("Edit TestCampaign"); //$NON-NLS-1$
		setToolTipText("Edit the TestCampaing"); //$NON-NLS-1$
	}
	
	public void run() {
		if (!isEnabled()) { return; }
		
		// 5: a test run is suspended
		if (TestRunData.getInstance().getTestRunState() == ITestRunnerGlobalKeys.SUSPEND) {
			final Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
			final String title = "Edit TestCampaign"; //$NON-NLS-1$
			final String message = "There is a Test in suspended state at the moment.Editing the TestCampaign will abort the Test (it cannot be resumed any more).\nDo you still want to continue?"; //$NON-NLS-1$
			// openQuestion returns true only for Yes; No returns without changing anything.
			if (MessageDialog.openQuestion(shell, title, message)) {
				// abort the suspended test run
				final TestRunData trd = TestRunData.getInstance();
				// The suspended run is aborted and cleared before the wizard opens, so cancelling
				// the wizard afterwards does not restore it.
				trd.getSuspendedTestrun().abort();
				trd.setSuspendedTestrun(null);
			} else { 
				return;
			}
		} else if (TestRunData.getInstance().getTestRunState() != ITestRunnerGlobalKeys.FINISH) {
			// inform user test is running
			final MessageBox message = new MessageBox(window.getShell(), SWT.ICON_ERROR);        	
			message.setMessage("There is a Test running at the moment!!!"); //$NON-NLS-1$
			message.setText("TestRun Error"); //$NON-NLS-1$
			message.open();
			return;
		}

		final TestCampaignWizard newTestCampaignWizard = new TestCampaignWizard(true);
		final WizardDialog wizardDialog = new WizardDialog(window.getShell(), newTestCampaignWizard);
		
		if (wizardDialog.open() != Window.OK) { return; }

		EXAMExchangeFileParser.getInstance().getExchangeData().getTestCampaign().setDescription(
				newTestCampaignWizard.getTestCampaignDescription());
		
		// The suites are added in a background job scheduled with setUser(true), so the user sees
		// its progress. run returns before the suites are actually added.
		final AddTestSuitesJob job = new AddTestSuitesJob(newTestCampaignWizard.getTestSuites());
		job.setUser(true);
		job.schedule();
	}
	
	/**
	 * The Edit TestCampaign action is only possible when
	 * <ul>
	 * <li>a data file is loaded and a TestCampaign was defined or loaded.</li>
	 * </ul>
	 */
	@Override
	public void selectionChanged(final IWorkbenchPart part, final ISelection incoming) {
		// Replaces the base listener, so the selection is not stored. Enablement is set from the
		// loaded exchange data on every selection change.
		final ExamExchangeDataType exchangeData = EXAMExchangeFileParser.getInstance().getExchangeData();
		
		if (exchangeData != null) {
			setEnabled(exchangeData.getTestCampaign() != null);
		} else {
			setEnabled(false);
		}
	}
}
