package de.vw.exam.client.execution.testrunner.actions;

import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.platform.OS;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Action for opening the current results overview document via the main menu
 * item.
 * 
 */
public class OpenOverviewFileAction extends Action implements
		IWorkbenchWindowActionDelegate {

	/**
	 * Constant defining the id of the action.
	 */
	private static final String ID = "de.vw.exam.client.execution.testrunner.openOverviewFileAction"; //$NON-NLS-1$

	/**
	 * The current open overview document.
	 */
	private String overviewFileName;

	/**
	 * The window is ignored, since opening the file needs no shell.
	 */
	public void init(final IWorkbenchWindow iwWindow) {
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param file
	 *               {@link String} representing the current overview document
	 */
	public OpenOverviewFileAction(final String file) {
		super();
		setId(ID);
		// The file is stored before the text is set. The file must be non-null, because formatText
		// reads it right away.
		overviewFileName = file;
		setText(formatText(file));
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
	 * Formats a file path as the action text: the file name followed by its
	 * (shortened) directory.
	 * 
	 * @param text
	 *               the file path to format
	 * 
	 * @return the formatted text
	 */
	protected String formatText(final String text) {
		// Uses the same formatting as OpenExchangeFileAction.formatText. For
		// "C:\res\overview.html" the text is "overview.html [C:\res]".
		int index = text.lastIndexOf("\\"); //$NON-NLS-1$

		if (index == -1) {
			index = text.length() - 1;
		}
		final StringBuffer buffer = new StringBuffer();

		buffer.append(text.substring(index + 1));
		buffer.append(" ["); //$NON-NLS-1$

		if (index > 35) {
			buffer.append(text.subSequence(0, 10));
			buffer.append("..."); //$NON-NLS-1$
			buffer.append(text.substring(index - 30, index));
		} else {
			buffer.append(text.substring(0, index));
		}

		buffer.append("]"); //$NON-NLS-1$

		return buffer.toString();
	}

	@Override
	public void run() {

		// A file that cannot be opened is only logged. The user sees no dialog.
		if (!OS.openFile(overviewFileName)) {
			Log.logger(this).error(
				"Could not open file '" + overviewFileName + "'. Please make sure the file exists"); //$NON-NLS-1$ //$NON-NLS-2$
		}

	}
}
