package de.vw.exam.client.execution.testrunner.view.exchangefile.actions;

import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.util.TestCaseFilter;
import de.vw.exam.client.execution.testrunner.view.exchangefile.ExchangeDataView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.internal.preferences.Base64;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Menu;

/**
 * This contribution item is for the filter items, which are shown in the filter menu 
 * of the ExchangeFileView.
 * 
 */
public class FilterContributionItem extends ContributionItem {
	
	/** the  view, the action is applied to */
	private final ExchangeDataView view;
	
	/** the actions shown in the pulldown */
	private final Map<String, IAction> actions = new HashMap<String, IAction>(5);
	
	/** whether this item should reset it's content next time fill() is called */
	protected boolean dirty = true;
	
	/** the listener marking the menu dirty before it is shown */
	private final IMenuListener menuListener = new IMenuListener() {
		// Marking dirty on every show makes fill rebuild the list from the preferences, so stored
		// changes appear the next time the menu opens.
		public void menuAboutToShow(final IMenuManager manager) {
			manager.markDirty();
			dirty = true;
		}
	};
	private ArrayList<TestCaseFilter> filters;
	
	/**
	 * Creates a new filter item.
	 * 
	 * @param view the view, the action is applied to
	 * @param id the id
	 */
	public FilterContributionItem(final ExchangeDataView view, final String id) {
		super(id);
		this.view = view;
	}
	
	public boolean isDirty() {
		return dirty;
	}
	
	@Override
	public boolean isDynamic() {
		// Dynamic so that fill is called each time the menu is shown.
		return true;
	}
	
	/**
	 * Fills the given menu with the filters stored (serialized, Base64 encoded) in the preferences.
	 */
	private void fillMenu(final IMenuManager innerMgr) {
		innerMgr.removeAll();
		final IMenuManager filterManager = new MenuManager("&Filters"); //$NON-NLS-1$
		innerMgr.add(filterManager);
		
		String value = Activator.getDefault().getPreferenceStore().getString("ExchangeFileFilter"); //$NON-NLS-1$
		
		// A stored value of length 0 or 1 is treated as no stored filters.
		if (value.length() > 1) {
			InputStream in = null;
			ObjectInputStream ois = null;
			try {
				// The preference holds a Base64-encoded, Java-serialized ArrayList of
				// TestCaseFilter.
				byte[] pick = Base64.decode(value.getBytes(StandardCharsets.UTF_8));
				in = new ByteArrayInputStream(pick);
				ois = new ObjectInputStream(in);
				// If decoding or reading fails, filters keeps its previous value: the list from an
				// earlier fill, or null.
				filters = (ArrayList<TestCaseFilter>) ois.readObject();
			} catch (IOException e) {
			} catch (ClassNotFoundException e) {
			} finally {
				try {
					if (ois != null) {
						ois.close();
					}	
				} catch (IOException e) {
				}
				try {
					if ( in!= null) {
						in.close();
					}	
				} catch (IOException e) {
				}			
			}
		}

		// An empty list replaces null when nothing was stored or read.
		if (filters == null) {
			filters = new ArrayList<TestCaseFilter>();
		}
		
		// During a repeated analysis the Filters submenu is still added but stays empty.
		if (!EXAMExchangeFileParser.getInstance().isRepeatAnalysis()) {
			for (final TestCaseFilter filter : filters) {
				filterManager.add(getAction(filter.getName(), filter));
			}
		}
	}

	private IAction getAction(final String id, final TestCaseFilter filter) {
		// Actions are cached by filter name, so later fills reuse the same FilterAction; a filter
		// with the same name replaces the filter held by the cached action.
		IAction action = actions.get(id);
		
		if (action == null) {
			action = new FilterAction(view, filter);
			actions.put(id, action);
		} else {
			((FilterAction) action).setFilter(filter);
		}
		
		return action;
	}
	
	@Override
	public void fill(final Menu menu, int index) {
		// Registers on the parent menu so menuAboutToShow marks this item dirty before each
		// display.
		if (getParent() instanceof MenuManager) {
			((MenuManager) getParent()).addMenuListener(menuListener);
		}
		
		// A clean item keeps the widgets from the previous fill.
		if (!dirty) { 
			return; 
		}

		final MenuManager menuMgr = new MenuManager();
		fillMenu(menuMgr);
		final IContributionItem[] items = menuMgr.getItems();
		int i = index;
		for (final IContributionItem item : items) {
			// Items are inserted from the given index onward in their original order.
			item.fill(menu, i++);
		}
		
		// Stays clean until the menu listener marks it dirty again.
		dirty = false;
	}
}
