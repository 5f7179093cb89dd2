package de.vw.exam.client.execution.testrunner.actions;

import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.internal.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Action for the main menu item <code>FILE | Save</code>. The action saves the
 * current ExecutionFile data structure.
 * 
 */
public class SaveExchangeFileAction extends Action implements
		ActionFactory.IWorkbenchAction, IWorkbenchWindowActionDelegate {

	/** The action ID. */
	public static final String ID = "de.vw.exam.client.execution.testrunner.saveExchangeFileAction"; //$NON-NLS-1$

	/** display a message to save the exchange file */
	private final boolean confirm;
	/**
	 * Set by Cancel in the confirmation box or in the Save As dialog and never reset, so each
	 * caller needs a fresh instance.
	 */
	private boolean cancel;
	
	/** Default constructor. Creates a new instance. */
	public SaveExchangeFileAction() {
		super();
		setId(ID);
		setText("&Save Executionfile"); //$NON-NLS-1$
		setToolTipText("Save the current Execution File."); //$NON-NLS-1$
		setImageDescriptor(Activator.getImageDescriptor("icons/etool16/save.gif")); //$NON-NLS-1$
		
		confirm = false;
		cancel = false;
	}
	
	/**
	 * With confirm true, the user is asked before saving. New and Open use this form before they
	 * replace the current data.
	 */
	public SaveExchangeFileAction(final boolean confirm) {
		super();
		setId(ID);
		setText("&Save Executionfile"); //$NON-NLS-1$
		setToolTipText("Save the current Execution File."); //$NON-NLS-1$
		setImageDescriptor(Activator.getImageDescriptor("icons/etool16/save.gif")); //$NON-NLS-1$
		
		this.confirm = confirm;
		cancel = false;
	}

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
	public void run(final IAction action) {
		run();

	}

	/**
	 * Saves the current ExecutionFile data structure, asking first if
	 * confirmation is requested and enabled in the preferences.
	 */
	@Override
	public void run() {
		
		// check if there is an exchange file data in memory
		if ( EXAMExchangeFileParser.getInstance().getExchangeData() != null ) {
			// The question appears only when both the preference and confirm are true. Otherwise
			// the data is saved at once.
			if (Activator.getDefault().getPreferenceStore().getBoolean("SaveExchangefileQuestion") && confirm) { //$NON-NLS-1$
				final MessageBox message = new MessageBox(PlatformUI
						.getWorkbench().getModalDialogShellProvider().getShell(), SWT.YES
						| SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
				message.setText("Save Executionfile"); //$NON-NLS-1$
				message.setMessage("Save current Executionfile?"); //$NON-NLS-1$
				final int ret = message.open();

				if (ret == SWT.CANCEL) {
					cancel = true;
					return;
				} else if (ret == SWT.NO) {
					// No skips the save but leaves cancel false, so callers go on and replace the
					// data unsaved.
					return;
				}
			}

			// An empty file name falls back to the Save As dialog. A cancel there leaves the data
			// without a file and is reported by isCancel.
			if ( EXAMExchangeFileParser.getInstance().getExchangeFileName().isEmpty() ) {
				new SaveAsExchangeFileAction().run();
				cancel = EXAMExchangeFileParser.getInstance().getExchangeFileName().isEmpty();
			} else {
				// The save runs on the UI thread with a busy cursor and finishes before run
				// returns.
				BusyIndicator.showWhile(PlatformUI.getWorkbench().getDisplay(),
						new Runnable() {
							public void run() {
	
								// Save the current exchange file
								// data structure from memory.
								EXAMExchangeFileParser.getInstance().saveExchangeFile();
							}
	
						});
			}
		}
	}

	/**
	 * returns true if the action was cancelled by the user
	 * @return true if the user cancelled the save question or the Save As dialog
	 */
	public boolean isCancel() {
		return cancel;
	}

}
