/*
 * Keeps a static list of status line contributions and makes every workbench window show them.
 * appendToGroup hands the registration to the UI thread. There it records the contribution,
 * installs a window listener once and adds the item to the windows already open; the listener then
 * adds all recorded contributions to each window opened later. Each window gets its own WindowItem
 * wrapper around the shared item, and addTo looks for that wrapper, so a contribution is added at
 * most once per window. Contributions are never removed.
 */
package de.vw.exam.client.common.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * Puts contribution items into the status line of every workbench window: of the windows open at
 * the call and of every window opened later. The work runs on the UI thread, so the call may come
 * from any thread (for example a bundle activator).
 */
public final class StatusLineManagerRegistry {

    /** The registered contributions, in call order. Only touched on the UI thread. */
    private static final List<Contribution> CONTRIBUTIONS = new ArrayList<>();

    /** Whether the window listener is installed. Only touched on the UI thread. */
    private static boolean listening = false;

    private StatusLineManagerRegistry() {
    }

    /**
     * Appends an item to a group of the status line of all workbench windows, present and future.
     *
     * @param group the status line group, e.g. {@link StatusLineManager#MIDDLE_GROUP}
     * @param item the item to append
     */
    public static void appendToGroup(final String group, final IContributionItem item) {
        // Called on the caller's thread, so the workbench must already be running.
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final Display display = workbench.getDisplay();
        // All access to the static state happens inside this runnable, so it runs only on the UI
        // thread.
        final Runnable register = () -> {
            final Contribution contribution = new Contribution(group, item);
            CONTRIBUTIONS.add(contribution);
            // The listener is installed lazily on the first registration; windows opened before
            // that are covered by the loop below.
            if (!listening) {
                workbench.addWindowListener(new WindowListener());
                listening = true;
            }
            // Registering the same item twice makes two contributions, each added once per window,
            // because duplicates are found by contribution identity, not by item.
            for (final IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
                contribution.addTo(window);
            }
        };
        // On the UI thread the item is in place when the call returns; from any other thread it
        // appears some time later.
        if (Display.getCurrent() == display) {
            register.run();
        } else {
            // asynchronous: the caller may hold a lock (bundle activation) the UI thread waits for
            display.asyncExec(register);
        }
    }

    /** A group and the item appended to it. */
    private record Contribution(String group, IContributionItem item) {

        /**
         * Appends the item to the window's status line unless it is there already.
         *
         * @param window a workbench window
         */
        void addTo(final IWorkbenchWindow window) {
            // Only WorkbenchWindow exposes its status line manager; windows of other types are
            // skipped without notice.
            final StatusLineManager manager = managerOf(window);
            if (manager == null || contains(manager)) {
                return;
            }
            // A fresh wrapper for each window, so closing one window disposes only that window's
            // wrapper.
            manager.appendToGroup(this.group, new WindowItem(this));
            // A forced update lays out the status line again, so the new item appears at once.
            manager.update(true);
        }

        /**
         * Compared with ==, not equals: records with the same group and item are equal, and
         * identity keeps two registrations of the same pair apart.
         */
        boolean contains(final StatusLineManager manager) {
            for (final IContributionItem present : manager.getItems()) {
                if (present instanceof WindowItem && ((WindowItem) present).contribution == this) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The item as one window's status line holds it. A window disposes its status line's items when
     * it closes; the shared item must live on in the other windows, so only this holder is disposed,
     * and the other windows fill the item again (its controls may have been in the closed window).
     */
    private static final class WindowItem extends ContributionItem {

        /** The contribution held. */
        private final Contribution contribution;

        WindowItem(final Contribution contribution) {
            // The wrapper takes the item's id, so looking the item up by id in a manager finds the
            // wrapper.
            super(contribution.item().getId());
            this.contribution = contribution;
        }

        @Override
        public void fill(final Composite parent) {
            // The shared item fills into the composite of each window's status line it is asked
            // for.
            this.contribution.item().fill(parent);
        }

        @Override
        public boolean isVisible() {
            return this.contribution.item().isVisible();
        }

        @Override
        public void dispose() {
            // The shared item itself is never disposed; every window whose status line holds a
            // wrapper of this contribution gets a forced update so it fills the item again.
            for (final IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
                final StatusLineManager manager = managerOf(window);
                if (manager != null && this.contribution.contains(manager)) {
                    manager.update(true);
                }
            }
        }
    }

    private static StatusLineManager managerOf(final IWorkbenchWindow window) {
        // null for other window types, which callers treat as a window without a status line.
        return window instanceof WorkbenchWindow ? ((WorkbenchWindow) window).getStatusLineManager() : null;
    }

    /** Contributes the registered items to each window that opens. */
    private static final class WindowListener implements IWindowListener {

        @Override
        public void windowOpened(final IWorkbenchWindow window) {
            // Window events arrive on the UI thread, where CONTRIBUTIONS is also changed, so the
            // list is read without a lock.
            for (final Contribution contribution : CONTRIBUTIONS) {
                contribution.addTo(window);
            }
        }

        @Override
        public void windowActivated(final IWorkbenchWindow window) {
            // only opening matters
        }

        @Override
        public void windowDeactivated(final IWorkbenchWindow window) {
            // only opening matters
        }

        @Override
        public void windowClosed(final IWorkbenchWindow window) {
            // the window's status line goes with it
        }
    }
}
