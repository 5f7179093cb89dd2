/*
 * Builds a dynamic menu section from the exchange file history, with one entry per history path
 * that opens that file directly. Each fill registers a listener on the parent menu manager. When
 * that menu is about to show, the listener marks both the manager and this item dirty, so the next
 * fill rebuilds the entries from the parser's current history. Actions are cached per path and
 * reused across rebuilds, and an empty history yields a single disabled placeholder entry.
 */
package de.vw.exam.client.execution.testrunner.actions;

import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.CompoundContributionItem;

/**
 * A contribution item which shows the contents of the exchange file history.
 * 
 */
public class ExchangeFileHistoryContributionItem extends
		CompoundContributionItem {
	private IWorkbenchWindow window = null;
	/**
	 * Keyed by history path, so a path that stays in the history keeps the same action object
	 * across rebuilds.
	 */
	private final Map<String, IAction> actions = new HashMap<String, IAction>(9);
	/**
	 * Starts true so the very first fill builds the entries.
	 */
	protected boolean dirty = true;
	private final IMenuListener menuListener = new IMenuListener() {
		public void menuAboutToShow(final IMenuManager manager) {
			manager.markDirty();
			// Setting the flag here, not only marking the manager, is what lets the next fill get
			// past its early return.
			dirty = true;
		};
	};

	/**
	 * Creates a dynamic menu.
	 */
	public ExchangeFileHistoryContributionItem(
			final IWorkbenchWindow _window, final String idArg) {
		super(idArg);
		window = _window;
	}

	/**
	 * Creates a dynamic menu.
	 */
	public ExchangeFileHistoryContributionItem() {
		// Without a window the cached actions get a null window, and OpenExchangeFileAction.run
		// then falls back to the active window.
		super();
	}

	/**
	 * Indicates whether the contextual menu is dirty and needs to be rebuilt.
	 * 
	 * @return true if the menu needs to be rebuilt
	 */
	public boolean isDirty() {
		return dirty;
	}

	@SuppressWarnings("javadoc")
	@Override
	public boolean isDynamic() {
		return true;
	}

	private void fillMenu(final IMenuManager innerMgr) {
		// Remove all.
		innerMgr.removeAll();

		final List<String>history = EXAMExchangeFileParser.getInstance().getHistoryList();
		for (final String id : history) {
			innerMgr.add(getAction(id));
		}

		// Keeps the menu from showing as blank when no file has been opened yet.
		if (history.size() == 0) {
			innerMgr.add(new PlaceholderAction());
		}
	}

	@Override
	protected IContributionItem[] getContributionItems() {
		// The item lists only itself, because the real entries are created in the overridden fill.
		return new IContributionItem[] { this };
	}

	private IAction getAction(final String id) {
		IAction action = actions.get(id);
		if (action == null) {
			action = new OpenExchangeFileAction(id, window);
			action.setActionDefinitionId(id);
			actions.put(id, action);
		}
		return action;
	}

	@Override
	public void fill(final Menu menu, final int index) {
		if (getParent() instanceof MenuManager) {
			((MenuManager) getParent())
					.addMenuListener(menuListener);
		}
		// When nothing changed, the entries added by the previous fill stay in the menu.
		if (!dirty) {
			return;
		}

		final MenuManager manager = new MenuManager();
		fillMenu(manager);
		int idx = index;
		for (final IContributionItem item : manager.getItems()) {
			// Entries take consecutive positions from the given index, e.g. three history paths at
			// index 4 land at 4, 5 and 6.
			item.fill(menu, idx++);
		}
		dirty = false;
	}

	/*
	 * Disabled entry shown when the history is empty.
	 */
	private static class PlaceholderAction extends Action {
		public PlaceholderAction() {
			super("<No files available>");
			setEnabled(false);
		}
	}


}
