/*
 * Applies a TestCaseFilter to the exchange data view and refreshes the view. One constructor makes
 * a configure action that opens FilterDialog on each run. The other binds a fixed filter whose
 * name becomes the menu text, and setFilter can swap that filter later. Filtering and refresh run
 * under a busy cursor. Enablement is recomputed on test state and structured selection changes: it
 * is off during repeat analysis or while a test is running, and on otherwise.
 */
package de.vw.exam.client.execution.testrunner.view.exchangefile.actions;

import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.api.testrun.TestRunEvent;
import de.vw.exam.client.execution.testrunner.api.testrun.TestStateListener;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.util.TestCaseFilter;
import de.vw.exam.client.execution.testrunner.view.exchangefile.ExchangeDataView;
import de.vw.exam.client.execution.testrunner.view.exchangefile.FilterDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Executes the filter defined in the menu of the ExchangeFileView 
 * and reloads the tree with the filtered content.
 */
public class FilterAction extends Action implements ActionFactory.IWorkbenchAction, TestStateListener, ISelectionListener {

	protected final ExchangeDataView view;
	private TestCaseFilter defaultfilter;
	private boolean testRunning;
	
	/**
	 * Creates an action which opens the filter dialog when run.
	 * @param view the view to apply the filter to
	 */
	public FilterAction(final IViewPart view) {
		// Delegates with a null filter so run falls through to the dialog, then sets the
		// configure-menu text and icon.
		this(view, null);
		setText("Configure Filter..."); //$NON-NLS-1$
		setToolTipText("Change and execute the Filters."); //$NON-NLS-1$
		setImageDescriptor(Activator.getImageDescriptor("icons/elcl16/filter.gif")); //$NON-NLS-1$
	}
	
	/**
	 * Executes the given filter when run() is called.
	 * @param view the view to apply the filter to
	 * @param filter the filter to apply
	 */
	public FilterAction(final IViewPart view, final TestCaseFilter filter) {
		// The cast requires the given part to be an ExchangeDataView; any other part fails here
		// with a ClassCastException.
		this.view = (ExchangeDataView) view;
		defaultfilter = filter;
		if (filter != null) {
			setText(filter.getName());
		}

		view.getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(this);
		TestRunData.getInstance().addTestStateListener(this);
		// -1: no test run
		testRunning = TestRunData.getInstance().getTestRunState() != ITestRunnerGlobalKeys.FINISH;
	}
	
	public void setFilter(final TestCaseFilter filter) {
		defaultfilter = filter;
	}

	public void run() {
		if  (defaultfilter != null) {
			executeFilter(defaultfilter);
		} else {
			final FilterDialog fd = new FilterDialog(view.getSite().getShell());
			if (fd.open() == Window.OK) {
				// If the dialog returns a null filter, executeFilter does nothing.
				executeFilter(fd.getFilter());
			}
		}
	}

	private void executeFilter(final TestCaseFilter filter) {
		if (filter != null) {
			// Display.getCurrent is null off the UI thread, so the default display is used for the
			// busy indicator.
			Display display = Display.getCurrent();
			if (display == null) {
				display = Display.getDefault();
			}
			BusyIndicator.showWhile(display, new Runnable() {
				@Override
				public void run() {
					// The filter is applied before the refresh, so the view redraws with the
					// filtered content.
					filter.applyFilter();
					view.refresh();
				}
			});
		}
	}

	//ActionFactory.IWorkbenchAction
	public void dispose() {
		TestRunData.getInstance().removeTestStateListener(this);
	}

	//TestStateListener
	@Override
	public void testStateChanged(final TestRunEvent e) {
		// Unlike in the tree actions, a suspended run still counts as running here and keeps
		// filtering disabled.
		testRunning = (e.status != ITestRunnerGlobalKeys.FINISH);
		setEnableState();
	}

	//ISelectionListener
	public void selectionChanged(final IWorkbenchPart part, final ISelection selection) {
		// The selection content itself is not used; any structured selection change just
		// re-evaluates enablement.
		if (selection instanceof IStructuredSelection) {
			setEnableState();
		}
	}
	
	private void setEnableState() {
		if (EXAMExchangeFileParser.getInstance().isRepeatAnalysis()) {
			setEnabled(false);
		} else {
			if (testRunning) {
				setEnabled(false);
			} else {
				setEnabled(true);
			}
		}	
	}
}
