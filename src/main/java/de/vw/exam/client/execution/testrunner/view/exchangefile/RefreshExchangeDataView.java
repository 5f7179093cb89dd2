package de.vw.exam.client.execution.testrunner.view.exchangefile;

import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.rcp.RCPTools;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 *
 * To change the view of the exchangefile.
 */
public class RefreshExchangeDataView {
	private RefreshExchangeDataView(){
	}
	
	/**
	 * Updates the exchange data view and, outside the debug perspective,
	 * shows the property sheet and the exchange data view.
	 */
	public static void refresh() {
		// syncExec runs this on the UI thread and blocks the caller until it finishes, so refresh
		// may be called from any thread.
		PlatformUI.getWorkbench().getDisplay().syncExec(() ->
		{ExchangeDataView exchangeDataView = (ExchangeDataView) RCPTools.findActiveView("view.testrunner.executionData.nonRestricted");
		if (exchangeDataView != null)
			exchangeDataView.updateView();
		
		IWorkbenchPage activePage = RCPTools.getActivePage();
		if (activePage == null) {
			return;
		}
		// In the debug perspective the views are only updated, not forced open.
		if (!RCPTools.isActivePerspective(activePage, "org.eclipse.debug.ui.DebugPerspective")) {
			try {
				// The exchange data view is shown last, so it ends up as the active part.
				activePage.showView("org.eclipse.ui.views.PropertySheet");
				activePage.showView("view.testrunner.executionData.nonRestricted");
			} catch (PartInitException e) {
				Log.logger(RefreshExchangeDataView.class).error("Failed to open View", e);
			}
		}});
	}
}
