package de.vw.exam.client.execution.testrunner.actions;

import de.vw.exam.client.execution.testrunner.internal.Activator;

import java.util.ArrayList;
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
import org.eclipse.ui.actions.CompoundContributionItem;

/**
 * Populates the Menu with the recent Overviewfiles.
 * File contains multiple testcampains files.
 *
 */
public class TestrunOverviewContributionItem extends CompoundContributionItem {

    /** Actions for the recent overview files menu. */
    private final Map<String, IAction> actions = new HashMap<String, IAction>(5);

    /**
     * Indicates whether the menu is dirty and needs to be rebuilt if it is
     * visible. Implementation note: this flag starts out as <code>true</code>
     * since we always need to build the menu the first time.
     */
    protected boolean dirty = true;

    /**
     * The menu listener marks the menu dirty each time it is about to show.
     */
    private final IMenuListener menuListener = new IMenuListener() {
        // Marks both the manager and this item dirty, so every opening rebuilds the entries from
        // the current preference value.
        public void menuAboutToShow(final IMenuManager manager) {
            manager.markDirty();
            dirty = true;
        }
    };

    /* (non-Javadoc)
     * @see org.eclipse.ui.actions.CompoundContributionItem
     *      #CompoundContributionItem(String)
     */
    public TestrunOverviewContributionItem(final String id) {
        super(id);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.actions.CompoundContributionItem
     *      #CompoundContributionItem()
     */
    public TestrunOverviewContributionItem() {
        super();
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.ui.actions.CompoundContributionItem#isDirty()
     */
    @Override
    public boolean isDirty() {
        return dirty;
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.ui.actions.CompoundContributionItem#isDynamic()
     */
    @Override
    public boolean isDynamic() {
        return true;
    }

    /**
     * Fill the Menu.
     *
     * @param innerMgr
     *            Menu Manager
     */
    private void fillMenu(final IMenuManager innerMgr) {
        // Clears entries from the previous build; the actions themselves stay cached in the map.
        innerMgr.removeAll();

        final List<String> history = new ArrayList<String>();

        // History is one preference string separated by ';', e.g. "a;b" gives two entries.
        // Splitting an empty string yields a single "", which the check below treats as no
        // history.
        final String[] historyProperty = Activator
                .getDefault()
                .getPreferenceStore()
                .getString("OverviewFileHistory")
                .split(";");

        if (!"".equals(historyProperty[0])) {
            for (final String item : historyProperty) {
                history.add(item);
                innerMgr.add(getAction(item));
            }
        }

        // Show place holder item if no recent files found.
        if (history.size() == 0) {
            innerMgr.add(new PlaceholderAction());
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.actions.CompoundContributionItem
     *      #getContributionItems()
     */
    @Override
    protected IContributionItem[] getContributionItems() {
        // Returns only itself; the real entries are added in fill(Menu, int).
        return new IContributionItem[]{this};
    }

    /**
     * Returns the cached action for the given file, creating it if needed.
     *
     * @param id
     *            File entry of the history
     * @return Action opening the overview file
     */
    private IAction getAction(final String id) {
        // One action per file entry, reused across rebuilds and never removed from the map.
        IAction action = actions.get(id);

        if (action == null) {
            // The action needs to be created.
            action = new OpenOverviewFileAction(id);

            action.setActionDefinitionId(id);

            actions.put(id, action);
        }
        return action;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.actions.CompoundContributionItem
     *      #fill(Menu,int)
     */
    @Override
    public void fill(final Menu menu, final int index) {

        // Registered on every fill so the parent menu marks this item dirty before it shows.
        if (getParent() instanceof MenuManager) {
            ((MenuManager) getParent()).addMenuListener(menuListener);
        }

        // When clean, the entries already in the menu stay as they are.
        if (!dirty) {
            return;
        }

        // A throwaway manager builds the items, which are then placed into the SWT menu at
        // consecutive positions starting at index.
        final MenuManager manager = new MenuManager();

        fillMenu(manager);

        final IContributionItem[] items = manager.getItems();
        int idx = index;
        for (final IContributionItem item : items) {
            item.fill(menu, idx++);
        }

        // Stays clean until the next menuAboutToShow.
        dirty = false;
    }

    /**
     * The place holder action used when there are no recent files.
     */
    private static class PlaceholderAction extends Action {

        /**
         * Constructor.
         */
        public PlaceholderAction() {
            super("<No files available>");
            // Disabled so the placeholder cannot be chosen.
            this.setEnabled(false);
        }
    }
}
