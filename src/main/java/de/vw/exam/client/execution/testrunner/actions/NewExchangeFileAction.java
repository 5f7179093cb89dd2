package de.vw.exam.client.execution.testrunner.actions;

import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.api.job.AddTestSuitesJob;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.wizard.TestCampaignWizard;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Action for the main menu item <code>FILE | New ...</code> The action creates
 * a new ExecutionFile data structure with the test campaign wizard.
 */
public class NewExchangeFileAction extends Action implements
		IWorkbenchWindowActionDelegate {
	/** ID at definition-plugin.xml. */
	public static final String ID = "de.vw.exam.client.execution.testrunner.newExchangeFileAction"; //$NON-NLS-1$
	/**
	 * The current workbench window.
	 */
	private IWorkbenchWindow window;

	/**
	 * Default constructor. Creates a new instance.
	 * 
	 * @param iwWindow
	 *               The current window
	 */
	public NewExchangeFileAction(final IWorkbenchWindow iwWindow) {
		super();
		window = iwWindow;
		setId(ID);
		setText("&New File..."); //$NON-NLS-1$
		setToolTipText("Create a new ExecutionFile."); //$NON-NLS-1$
	}

	/**
	 * Default constructor. Creates a new instance.
	 */
	public NewExchangeFileAction() {
		// The no-argument constructor sets no text or window. Both come from init.
		super();
		setId(ID);
	}
	
	@Override
	public void init(final IWorkbenchWindow iwWindow) {
		window = iwWindow;
		setText("&New File..."); //$NON-NLS-1$
		setToolTipText("Create a new ExecutionFile."); //$NON-NLS-1$
	}

	@Override
	public void dispose() {
	}

	@Override
	public void selectionChanged(final IAction action, final ISelection selection) {
	}

	@Override
	public void run(final IAction action) {
		run();
	}

	/**
	 * This Method runs the Wizard and creates a new ExecutionFile from its
	 * input.
	 */
	@Override
	public void run() {

		//
		// Check if there is a test suspended
		//
		if (TestRunData.getInstance().getTestRunState() == ITestRunnerGlobalKeys.SUSPEND) {
			final Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
			final String title = "New Execution File"; //$NON-NLS-1$
			final String message = "There is a Test in suspended state at the moment.Creating a new execution structure will abort the Test (it cannot be resumed any more).\nDo you still want to continue?"; //$NON-NLS-1$

			if (!MessageDialog.openQuestion(shell, title, message)) {
				return;
			}

			// The suspended run is aborted as soon as the user confirms. Cancelling the wizard or
			// the save prompt later does not bring it back.
			final TestRunData data = TestRunData.getInstance();
			data.getSuspendedTestrun().abort();
			data.setSuspendedTestrun(null);
		} else {
			// Any state other than -1 that is not handled above counts as a running test and
			// blocks the action.
			if (TestRunData.getInstance().getTestRunState() != ITestRunnerGlobalKeys.FINISH) {
				final MessageBox message = new MessageBox(window.getShell(),
						SWT.ICON_ERROR);
				message.setMessage("There is a Test running at the moment!!!"); //$NON-NLS-1$
				message.setText("TestRun Error"); //$NON-NLS-1$
				message.open();

				return;
			}
		}

		final TestCampaignWizard newTestCampaignWizard = new TestCampaignWizard(false);

		// Needs a window from the first constructor or from init. A window is never looked up
		// here.
		final WizardDialog wizardDialog = new WizardDialog(window.getShell(),
				newTestCampaignWizard);

		// Cancelling the wizard leaves the current data unchanged.
		if (wizardDialog.open() != Window.OK) {
			return;
		}


		// The current file can be saved before it is replaced. Cancel in that prompt stops the
		// creation, and the wizard input is discarded.
		if (EXAMExchangeFileParser.getInstance().isExchangeFileUpToDate()) {
			final SaveExchangeFileAction exchangeFileAction = new SaveExchangeFileAction(true);
			exchangeFileAction.run();
			if (exchangeFileAction.isCancel()) {
				return;
			}
		}

		// For example, directory "C:\tests" and name "run1" give "C:\tests\run1.xml". The suffix
		// check is case-sensitive, so "run1.XML" becomes "run1.XML.xml".
		String fileName = newTestCampaignWizard.getTestCampaignDirectory()
				+ File.separator + newTestCampaignWizard.getTestCampaignName();
		if (!fileName.endsWith(".xml")) { //$NON-NLS-1$
			fileName += ".xml"; //$NON-NLS-1$
		}

		//
		// Create the data structures, then add the test suites in a job.
		//

		EXAMExchangeFileParser.getInstance().createTestCampaign(fileName,
				newTestCampaignWizard.getTestCampaignDescription());
		
		// Suites are added in a separate user job after the structure exists, so run returns
		// before they are added.
		final AddTestSuitesJob job = new AddTestSuitesJob(newTestCampaignWizard.getTestSuites());
		job.setUser(true);
		job.schedule();
	}
}
