/*
 * Implements Save As for the in-memory exchange data and refuses to run unless the test run state
 * is FINISH. It asks for a target .xml path and confirms before overwriting an existing file. It
 * then writes the parser's current data to that file store under a busy cursor and refreshes the
 * exchange data view. SaveExchangeFileAction falls back to this action when no file name is set,
 * and afterwards checks whether a name was assigned.
 */
package de.vw.exam.client.execution.testrunner.actions;

import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.view.exchangefile.RefreshExchangeDataView;
import de.vw.exam.client.utilities.util.log.Log;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * "Save As..." action for export testrun data.
 * 
 */
public class SaveAsExchangeFileAction extends Action implements
		IWorkbenchWindowActionDelegate {

	/** The action ID. */
	public static final String ID = "de.vw.exam.client.execution.testrunner.saveAsExchangeFileAction"; //$NON-NLS-1$

	/**
	 * Default constructor. Creates a new instance.
	 */
	public SaveAsExchangeFileAction() {
		super();
		setId(ID);
		setText("&Save As..."); //$NON-NLS-1$
		setToolTipText("Save the Execution File to a new location."); //$NON-NLS-1$
		setImageDescriptor(Activator       .getImageDescriptor("icons/etool16/saveas.gif"));//$NON-NLS-1$
	}

	/**
	 * Nothing is kept from the window; shells come from the Display or the workbench's modal
	 * dialog shell provider instead.
	 */
	@Override
	public void init(final IWorkbenchWindow iwWindow) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	@Override
	public void run(IAction action) {
		// Sends the delegate entry point and the plain Action entry point through one
		// implementation.
		run();
		
	}

	/**
	 * Asks for a target file and saves the current ExecutionFile data
	 * structure to it.
	 */
	@Override
	public void run() {
		
		// Any state other than FINISH blocks saving, a suspended run included; unlike open or new,
		// the user is not offered to abort it.
		if (TestRunData.getInstance().getTestRunState() != ITestRunnerGlobalKeys.FINISH) {
			Display display = Display.getCurrent();
			
			// Display.getCurrent is null off the UI thread, so the default display is used
			// instead.
			if(display == null) {
				display = Display.getDefault();
			}
			
			final MessageBox message = new MessageBox(display.getActiveShell(),
					SWT.ICON_ERROR);
			message.setMessage("There is a Test running at the moment!!!"); //$NON-NLS-1$
			message.setText("TestRun Error"); //$NON-NLS-1$
			message.open();
			
			return;
		}
		

		// This display drives the busy indicator below.
		Display display = Display.getCurrent();
		
		if(display == null) {
			display = Display.getDefault();
		}
		
		final FileDialog fileDialog = new FileDialog(PlatformUI.getWorkbench().getModalDialogShellProvider().getShell(), SWT.SAVE);
		fileDialog.setFilterExtensions(new String[] { "*.xml" }); //$NON-NLS-1$
		// Returns null when the dialog is cancelled; nothing is then saved and the view is not
		// refreshed.
		final String fileName = fileDialog.open();

		if (fileName != null) {
			final File tmpFile = new File(fileName);
			IFileStore exchangefile;
			try {
				// Building the store and fetching its info can throw CoreException, which is
				// caught below.
				exchangefile = EFS.getStore(tmpFile.toURI());

				// Ask before overwriting an existing file.
				if (exchangefile.fetchInfo().exists()) {
					// 196 = YES | NO | ICON_QUESTION
					final MessageBox message = new MessageBox(PlatformUI.getWorkbench().getModalDialogShellProvider().getShell(), 196);
					message
							.setMessage("The File already exists. Do you like to overwrite the File?"); //$NON-NLS-1$
					message.setText("Overwrite File..."); //$NON-NLS-1$
					// Any answer other than YES, including closing the box, returns before saving
					// and skips the refresh.
					if (message.open() != SWT.YES ) {
						return;
					}
				}
				
				// A final copy is needed so the anonymous Runnable can capture it.
				final IFileStore tmpFileStore = exchangefile;

				// BusyIndicator runs the save synchronously on this thread while showing a busy
				// cursor.
				BusyIndicator.showWhile(display,
						new Runnable() {
							public void run() {

								EXAMExchangeFileParser.getInstance().saveExchangeFile(
										tmpFileStore);

							}
						});
				
			} catch (final CoreException e) {
				// Only failures in the store lookup or the existence check end up here. Execution
				// then continues to the refresh.
				Log.logger(this).error("Can't find ExecutionFile", e); //$NON-NLS-1$
			}
			// The refresh runs after a successful save and after a logged failure alike.
			RefreshExchangeDataView.refresh();
			

		}
	}
}
