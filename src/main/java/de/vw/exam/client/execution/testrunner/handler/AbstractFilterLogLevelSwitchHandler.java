package de.vw.exam.client.execution.testrunner.handler;

import de.vw.exam.client.execution.testrunner.api.enumeration.LogLevelEnum;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.rcp.RCPTools;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Sets one console log level filter from a command parameter. Subclasses supply the parameter,
 * preference and command ids.
 */
public abstract class AbstractFilterLogLevelSwitchHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		String commandName = event.getParameter(getParameterId());

		// Find new log level name
		LogLevelEnum newFilter;
		try {
			// The parameter must match a LogLevelEnum constant exactly. An unknown name is logged
			// and the preference is left unchanged.
			newFilter = LogLevelEnum.valueOf(commandName);
		} catch (IllegalArgumentException e) {
			Log.logger(this).error(
					"Internal Error: Log level " + commandName + " unknown.", e);
			return null;
		}

		// Store new filter settings
		IPreferenceStore preferenceStore = Activator.getDefault()
				.getPreferenceStore();
		// Stored as the constant name, the same form the parameter carries.
		preferenceStore.setValue(getPreferenceId(), newFilter.name());

		// Update the command state in order to update the
		// menu item check state accordingly
		ICommandService commandService = HandlerUtil
				.getActiveWorkbenchWindowChecked(event).getService(
						ICommandService.class);
		if (commandService != null) {
			commandService.refreshElements(getCommandId(), null);
		}

		// Update the "Show log level" combination coolbar item in the Console
		// View toolbar when the check state of this command changes
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			// syncExec blocks until this has run on the UI thread. Nothing is updated when no
			// console view is active.
			IViewPart findView = RCPTools.findActiveView(IConsoleConstants.ID_CONSOLE_VIEW);
			if (findView != null)
				findView.getViewSite().getActionBars().getToolBarManager().update(true);
		});
		return null;
	}

	protected abstract String getParameterId();

	protected abstract String getPreferenceId();

	protected abstract String getCommandId();

}
