/*
 * Base for handlers that start a test run. It listens to the shared TestRunData and enables the
 * handler only while the latest state is finished or suspended. It also offers helpers to call
 * before a start: a check that no other run blocks it, a check that an execution file is loaded,
 * and a start wizard that returns the run count. Dialogs go through the workbench display, so the
 * helpers can be called from any thread. The listener registered in the constructor is removed in
 * dispose.
 */
package de.vw.exam.client.execution.testrunner.handler;

import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.api.testrun.TestRunEvent;
import de.vw.exam.client.execution.testrunner.api.testrun.TestStateListener;
import de.vw.exam.client.execution.testrunner.api.testrun.job.TestRunJobFamiliy;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.util.SystemConfigData;
import de.vw.exam.client.execution.testrunner.wizard.TestStartWizard;
import de.vw.exam.shared.common.types.BooleanByRef;
import de.vw.exam.shared.common.types.IntegerByRef;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractStartTestHandler extends AbstractHandler implements TestStateListener {

	public AbstractStartTestHandler() {
		TestRunData.getInstance().addTestStateListener(this);
	}

	@Override
	public void testStateChanged(TestRunEvent e) {
		// enabled only while no test run is active or the active one is suspended
		if (e.status == ITestRunnerGlobalKeys.FINISH || e.status == ITestRunnerGlobalKeys.SUSPEND) {
			setBaseEnabled(true);
		} else {
			setBaseEnabled(false);
		}
	}

	@Override
	public void dispose() {
		TestRunData.getInstance().removeTestStateListener(this);
		super.dispose();
	}

	/**
	 * Returns true when the start must not go ahead. A scheduled job of the test run family blocks
	 * it: the error dialog is queued asynchronously and true is returned at once. A suspended run
	 * blocks it unless the user agrees to abort it; then the run is aborted and cleared and false
	 * is returned.
	 */
	protected boolean isTestRunning(final Shell shell) {
		if (Job.getJobManager().find(new TestRunJobFamiliy()).length > 0) {
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					String message = "A Test has already been started.\n"
							+ "There can only be one active Testrun at a time";
					MessageDialog.openError(shell, "Testrun Error", message);
				}
			});
			return true;
		} else if (TestRunData.getInstance().getTestRunState() == ITestRunnerGlobalKeys.SUSPEND) {
			// The default is to block, so declining the question keeps the suspended run.
			final BooleanByRef result = new BooleanByRef(true);
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					String title = "Start Testrun";
					String message = "There is a Test in suspended state at the moment."
							+ "Starting a new Testrun will abort the suspended Test (it cannot be resumed).\n"
							+ "Do you still want to continue?";
					if (MessageDialog.openQuestion(shell, title, message)) {
						TestRunData data = TestRunData.getInstance();
						data.getSuspendedTestrun().abort();
						data.setSuspendedTestrun(null);
						result.set(false);
					}
				}
			});
			return result.toBoolean();
		}
		return false;
	}

	/**
	 * Returns false, after the error box has been shown, when the parser singleton holds no
	 * exchange data.
	 */
	protected boolean isExecutionFileLoaded(final Shell shell) {
		if (EXAMExchangeFileParser.getInstance().getExchangeData() == null) {
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					MessageBox message = new MessageBox(shell, SWT.ICON_ERROR);
					message.setMessage("There is no ExecutionFile loaded." + Activator.CR
							+ "Please open an ExecutionFile first.");
					message.setText("TestRun Error");
					message.open();
				}
			});
			return false;
		}
		return true;
	}

	/**
	 * Returns the wizard's campaign run count, or -1 when the wizard is cancelled.
	 */
	protected int openTestStartWizard(Shell shell, boolean showTestStartPage, SystemConfigData data) {
		final IntegerByRef runs = new IntegerByRef(-1);
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				TestStartWizard startWizard = new TestStartWizard(showTestStartPage, data);
				WizardDialog wizardDialog = new WizardDialog(shell, startWizard);
				wizardDialog.setHelpAvailable(true);
				if (wizardDialog.open() == Window.OK) {
					runs.set(startWizard.getCampaignRuns());
				}
			}
		});
		return runs.toInteger();
	}
}
