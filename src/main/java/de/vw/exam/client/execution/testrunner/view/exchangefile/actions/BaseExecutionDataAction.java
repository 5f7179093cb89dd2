/*
 * Common base for the execution data tree actions. Each instance listens to the window's selection
 * service and to TestRunData's test state, and keeps the latest structured selection and a running
 * flag. On every change it recomputes its enabled state through setEnableState, which subclasses
 * override. dispose must be called to unregister both listeners.
 */
package de.vw.exam.client.execution.testrunner.view.exchangefile.actions;

import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.api.testrun.TestRunEvent;
import de.vw.exam.client.execution.testrunner.api.testrun.TestStateListener;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Base action class for action present at the execution data tree.
 * 
 */
public abstract class BaseExecutionDataAction extends Action implements ActionFactory.IWorkbenchAction, 
		ISelectionListener, TestStateListener {
	
	protected IWorkbenchWindow window;
	protected IStructuredSelection selection = null;
	protected boolean testRunning;

	public BaseExecutionDataAction(final IWorkbenchWindow window) {
		this.window = window;
		// Because the listener is registered in the constructor, subclasses see selection updates
		// from creation on. selection stays null until the first structured selection arrives.
		window.getSelectionService().addSelectionListener(this);
		TestRunData.getInstance().addTestStateListener(this);
		// -1: no test run
		testRunning = TestRunData.getInstance().getTestRunState() != ITestRunnerGlobalKeys.FINISH;
	}
	
	//ActionFactory.IWorkbenchAction
	public void dispose() {
		window.getSelectionService().removeSelectionListener(this);
		TestRunData.getInstance().removeTestStateListener(this);
	}

	//ISelectionListener
	public void selectionChanged(final IWorkbenchPart part, final ISelection incoming) {
		if (incoming instanceof IStructuredSelection) {
			// Non-structured selections are ignored, so the previous selection and enablement stay
			// in place.
			selection = (IStructuredSelection) incoming;
			setEnableState();
		}
	}
	
	//TestStateListener
	@Override
	public void testStateChanged(final TestRunEvent e) {
		// Here a suspended run is treated as not running. The constructor, by contrast, counts any
		// state other than FINISH as running.
		testRunning = (e.status != ITestRunnerGlobalKeys.FINISH) && (e.status != ITestRunnerGlobalKeys.SUSPEND);
		setEnableState();
	}
	
	/**
	 * Enables the action only
	 * <ul>
	 * <li>if at least one element is selected within the tree</li>
	 * <li>no test is running</li>
	 * <li>it is not a repeated analysis</li>
	 * </ul>
	 */
	protected void setEnableState() {
		if (EXAMExchangeFileParser.getInstance().isRepeatAnalysis()) {
			setEnabled(false);
		} else {
			if (selection != null) {
				setEnabled(selection.size() >= 1 && !testRunning);
			} else {
				setEnabled(false);
			}
		}
	}
}
