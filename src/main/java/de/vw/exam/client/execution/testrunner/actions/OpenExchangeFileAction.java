package de.vw.exam.client.execution.testrunner.actions;

import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.view.exchangefile.RefreshExchangeDataView;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.rcp.RCPTools;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Action for the main menu item <code>FILE | Open ...</code> The action
 * creates a new ExecutionFile data structure on the base of an exisiting
 * *.xml file.
 * 
 */
public class OpenExchangeFileAction extends Action implements
		IWorkbenchWindowActionDelegate {
	/** ID at definition-plugin.xml. */
	public static final String ID = "de.vw.exam.client.execution.testrunner.openExchangeFileAction"; //$NON-NLS-1$
	/**
	 * The current workbench window.
	 */
	private IWorkbenchWindow window;
	/**
	 * When set, run opens this file without showing the file dialog. When null, the user is asked
	 * for a file.
	 */
	private String exchangeFileName;

	/**
	 * Default constructor. Creates a new instance.
	 * @param iwWindow
	 *               the current window
	 */
	public OpenExchangeFileAction(final IWorkbenchWindow iwWindow) {
		super();
		window = iwWindow;
		setId(ID);
		setText("&Open File..."); //$NON-NLS-1$
		setToolTipText("Open an ExecutionFile to start the TestRun."); //$NON-NLS-1$
	}

	/**
	 * Default constructor. Creates a new instance.
	 */
	public OpenExchangeFileAction() {
		super();
		setId(ID);
		setText("&Open File..."); //$NON-NLS-1$
		setToolTipText("Open an ExecutionFile to start the TestRun."); //$NON-NLS-1$
	}
	
	@Override
	public void init(final IWorkbenchWindow iwWindow) {
		window = iwWindow;
	}

	/**
	 * Creates an action that opens the given file without asking for it.
	 * 
	 * @param file
	 *               the background file for the creation of the current object
	 * @param iwWindow
	 *               the current window
	 */
	public OpenExchangeFileAction(final String file, final IWorkbenchWindow iwWindow) {
		super();
		window = iwWindow;
		setId(ID);
		// The file must be non-null, because formatText reads it right away.
		setText(formatText(file));
		exchangeFileName = file;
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
	 * Formats a file path as the action text: the file name followed by its
	 * (shortened) directory.
	 * 
	 * @param text
	 *               the file path to format
	 * 
	 * @return the formatted text
	 */
	protected String formatText(final String text) {
		// A backslash or a slash counts as a separator. For "C:\data\run.xml" the index is 7 and
		// the text is "run.xml [C:\data]".
		int index = Math.max(text.lastIndexOf("\\"), text.lastIndexOf("/")); //$NON-NLS-1$
		if (index == -1) {
			index = text.length() - 1;
		}
		final StringBuffer buffer = new StringBuffer();
		buffer.append(text.substring(index + 1));
		buffer.append(" ["); //$NON-NLS-1$
		// A directory longer than 35 characters is cut to its first 10 characters, "...", and the
		// last 30 characters before the separator. With the separator at 60, these are characters
		// 0-9, then "...", then characters 30-59.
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

	/**
	 * Opens an ExecutionFile and replaces the current ExecutionFile data
	 * structure with it.
	 */
	@Override
	public void run() {

		// The window is null when the no-argument constructor was used and init was never called,
		// so the active window is used instead.
		if (window == null) {
				window = RCPTools.getActiveWindow();
		}

		//
		// Check if there is a test suspended
		//
		if (TestRunData.getInstance().getTestRunState() == ITestRunnerGlobalKeys.SUSPEND) {
			final Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
			final String title = "Open ExecutionData"; //$NON-NLS-1$
			final String message = "There is a Test in suspended state at the moment.Opening a new execution structure will abort the Test (it cannot be resumed any more).\nDo you still want to continue?"; //$NON-NLS-1$

			if (!MessageDialog.openQuestion(shell, title, message)) {
				return;
			}

			final TestRunData data = TestRunData.getInstance();
			// The suspended run is aborted before any file is chosen. Cancelling the file dialog
			// afterwards does not restore it.
			data.getSuspendedTestrun().abort();
			data.setSuspendedTestrun(null);
		} else {
			if (TestRunData.getInstance().getTestRunState() != ITestRunnerGlobalKeys.FINISH) {
				final MessageBox message = new MessageBox(window.getShell(),
						SWT.ICON_ERROR);
				message.setMessage("There is a Test running at the moment!!!"); //$NON-NLS-1$
				message.setText("TestRun Error"); //$NON-NLS-1$
				message.open();

				return;
			}
		}

		// The perspective and view are switched before the file is chosen, so they change even if
		// the dialog is cancelled.
		RCPTools
				.showPerspective("perspective.testrunner.nonRestricted"); //$NON-NLS-1$
		RCPTools
		.showView("view.testrunner.executionData.nonRestricted"); //$NON-NLS-1$

		// Ask for the file unless one was given.
		final FileDialog fileDialog = new FileDialog(window.getShell(),
				SWT.OPEN);
		// One filter entry holds both patterns, separated by a semicolon.
		fileDialog.setFilterExtensions(new String[] { "*.xml; *.exe" }); //$NON-NLS-1$

		final String fileName;
		if (exchangeFileName != null) {
			fileName = exchangeFileName;
		} else {
			fileName = fileDialog.open();
		}
		if (fileName != null) {
			// BusyIndicator runs the runnable on the calling thread with a busy cursor, so parsing
			// blocks the UI until it is done.
			BusyIndicator.showWhile(window.getShell().getDisplay(),
					new Runnable() {
						public void run() {

							final File tmpFile = new File(fileName);

							// save the current exchange file
							if (EXAMExchangeFileParser.getInstance().isExchangeFileUpToDate()) {
								final SaveExchangeFileAction exchangeFileAction = new SaveExchangeFileAction(true);
								exchangeFileAction.run();
								if (exchangeFileAction.isCancel()) {
									// This return leaves only the runnable. The refresh below
									// still runs, and nothing is parsed.
									return;
								}
							}

							final IFileStore exchangefile;
							try {
								exchangefile = EFS.getStore(tmpFile.toURI());

								//
								// Now change the ExecutionFile Data Structure.
								//
								EXAMExchangeFileParser.getInstance().parseExchangeFile(
										exchangefile);
							} catch (final CoreException e) {
								// A CoreException from the store lookup or from parsing is only
								// logged. The user sees no message.
								Log
										.logger(this)
										.error(
												"Can't find ExecutionFile", //$NON-NLS-1$
												e);
							}
						}
					});
		}

		// Runs on every path that passed the state check, including a cancelled file dialog.
		RefreshExchangeDataView.refresh();
	}

}
