/*
 * Makes the exchange data tree accept dropped files and opens the first of them with
 * OpenExchangeFileAction in the view's workbench window. The constructor creates the drop target
 * and registers this adapter as its listener, so creating the object is enough. Runtime failures
 * while opening are logged instead of being passed on.
 */
package de.vw.exam.client.execution.testrunner.view.exchangefile;

import de.vw.exam.client.execution.testrunner.actions.OpenExchangeFileAction;
import de.vw.exam.client.utilities.util.log.Log;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IWorkbenchWindow;

public class ExchangeDataDropTarget extends DropTargetAdapter {

	private IWorkbenchWindow window;

	public ExchangeDataDropTarget(ExchangeDataView view, TreeViewer viewer) {
		// Move drops (the default of a plain drag) and copy drops are accepted on the tree.
		DropTarget target = new DropTarget(viewer.getControl(), DND.DROP_MOVE | DND.DROP_COPY);
		window = view.getSite().getWorkbenchWindow();

		target.setTransfer(new Transfer[] { FileTransfer.getInstance() });

		target.addDropListener(this);
	}

	@Override
	public void drop(DropTargetEvent event) {
		if (FileTransfer.getInstance().isSupportedType(event.currentDataType)) {
			try {
				// FileTransfer delivers the dropped paths as a String array; only the first is
				// opened and any further files are ignored.
				String[] files = (String[]) event.data;

				new OpenExchangeFileAction(files[0], window).run();
			} catch (RuntimeException e) {
				Log.logger(this).error("Can't open Execution File", e);
			}
		}
		super.drop(event);
	}

}
