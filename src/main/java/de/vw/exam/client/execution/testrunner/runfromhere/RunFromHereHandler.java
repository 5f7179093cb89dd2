package de.vw.exam.client.execution.testrunner.runfromhere;

import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.handler.AbstractStartTestHandler;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.shared.common.executionfile.model.IHierarchicalExecutionObject;
import de.vw.exam.shared.common.types.BooleanByRef;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * The Handler class for the "Run from here" command.
 */
public class RunFromHereHandler extends AbstractStartTestHandler {

	// =====================================================================
	// constants
	// =====================================================================

	/**
	 * ID of command to start test without confirmations and prompts.
	 */
	private static final String START_TEST_COMMAND = "command.execution.startTest.nonRestricted";

	// =====================================================================
	// business methods
	// =====================================================================

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {

		// =================================================================
		// if there is an suspended test -> disable "run from here"
		// =================================================================
		if (isTestrunSuspended(event)){
			// Returning here, before runFrom, leaves the execution tree unchanged when the user
			// cancels.
			return null;
		}

		// =================================================================
		// disable other TestObjects and enable user admin cases
		// =================================================================
		IHierarchicalExecutionObject obj = getSelectedObject(event);
		// get corresponding controller implementation and run 'run from here'
		final IRunFromHereController controller = getController();
		// Disabled states change here, before the start command runs, and they stay changed if
		// that command fails.
		controller.runFrom(obj);

		// =================================================================
		// execute actual start test handler (without y/n dialog)
		// =================================================================
		IHandlerService handlerService = PlatformUI.getWorkbench().getService(
				IHandlerService.class);

		try {
			// The command is triggered with no event; per its ID it starts the test without
			// confirmations or prompts.
			handlerService.executeCommand(START_TEST_COMMAND, null);
		}
		catch (NotDefinedException e) {
			// should not occur
			e.printStackTrace();
		} catch (NotEnabledException e) {
			// A missing command definition is only printed and execute returns normally; a
			// disabled or unhandled command surfaces as ExecutionException.
			throw new ExecutionException("Command '" + START_TEST_COMMAND + "' is not enabled. ", e);
		} catch (NotHandledException e) {
			throw new ExecutionException("No handler found for command '" + START_TEST_COMMAND + "'. ", e);
		}

		return null;
	}

	// =====================================================================
	// helper method
	// =====================================================================

	/**
	 * Checks whether there is a TestRun in "suspended" test run state.
	 * Asks the user whether the command shall be aborted or the suspended
	 * TestRun shall be aborted finally to start a new one.
	 *
	 * Returns <code>false</code> if there is no suspended TestRun, or if
	 * it was decided by the user to force-abort the it.
	 * Returns <code>true</code> if the action shall be cancelled due to the
	 * suspended TestRun.
	 *
	 * @param event
	 * @return whether 'run from here' execution shall be aborted/cancelled.
	 * @throws ExecutionException
	 */
	private static boolean isTestrunSuspended(final ExecutionEvent event) throws ExecutionException{

		// state 5 = suspended
		if (TestRunData.getInstance().getTestRunState() == ITestRunnerGlobalKeys.SUSPEND){

			// answer of y/n dialog
			final BooleanByRef abortTestrun = new BooleanByRef(false);

			// Throws ExecutionException when there is no active shell, before any dialog is shown.
			final Shell shell = HandlerUtil.getActiveShellChecked(event);
			// open the dialog in sync (otherwise it shall be closed instantly!)
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
			{
				@Override
				public void run()
				{

					String title 	 = "Run from here";
					String message   = "There is a Test in suspended state at the moment." +
									   "Starting a new Testrun will abort the suspended Test (it cannot be resumed any more).\n" +
									   "Do you still want to continue?";

					boolean answer = MessageDialog.openQuestion(shell, title, message);

					abortTestrun.set(answer);
				}
			});

			// The answer leaves the Runnable through BooleanByRef because the anonymous class can
			// only capture final locals. syncExec has already returned, so the value is set.
			if (abortTestrun.toBoolean()){
				// => abort suspended testrun
				TestRunData.getInstance().getSuspendedTestrun().abort();
			}else{
				// action cancelled
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns test-/mock-able controller instance for this action.
	 *
	 * @return controller instance
	 */
	protected IRunFromHereController getController(){
		// A new controller is created per execution; subclasses override this to change the
		// admin-case step.
		return new RunFromHereController(Platform.getAdapterManager());
	}

	/**
	 * Returns the selection for the this action.
	 *
	 * @param event
	 * @return	the selected object
	 * @throws	ExecutionException, if no selected object is existent
	 */
	protected IHierarchicalExecutionObject getSelectedObject(final ExecutionEvent event) throws ExecutionException{

		// Throws ExecutionException when the event carries no current selection.
		ISelection sel = HandlerUtil.getCurrentSelectionChecked(event);

		if (sel instanceof IStructuredSelection){

			IStructuredSelection selection = (IStructuredSelection) sel;

			// Only the first element of a multi-selection is used.
			Object o = selection.getFirstElement();

			if (o instanceof IHierarchicalExecutionObject){

				return (IHierarchicalExecutionObject)o;
			}

		}

		// Reached for non-structured selections, empty ones, and first elements of any other type.
		throw new ExecutionException("No valid selection for 'Run from here' function. " +
				"Please select an execution object.");

	}

}
