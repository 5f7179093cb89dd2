/*
 * Wraps a ContainerCheckedTreeViewer, passes the usual viewer calls through and adds
 * getRootCheckedElements. That method walks the SWT tree items, not the content provider, so it
 * sees only nodes whose items exist. A checked node that was never expanded is reported as itself,
 * which is enough because a fully checked node stands for its subtree.
 */
package de.vw.exam.client.common.ui.viewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

/**
 * A checked tree with container semantics (a {@link ContainerCheckedTreeViewer}: checking a node
 * checks its subtree, a node with some checked children is grayed) that also tells which checked
 * elements are the tops of checked subtrees.
 * <p>
 * It holds the viewer instead of extending it: JFace's tree viewers carry a class annotation whose
 * type is not on the bundle's compile class path, and the annotation processor on that path fails on
 * any named subclass of them.
 */
public class AdvancedContainerCheckedTreeViewer {

    /** The checked tree viewer. */
    private final ContainerCheckedTreeViewer viewer;

    /**
     * @param parent the parent composite
     * @param style the SWT style of the tree
     */
    public AdvancedContainerCheckedTreeViewer(final Composite parent, final int style) {
        // The viewer is created in the constructor, so the tree control exists as soon as it
        // returns.
        this.viewer = new ContainerCheckedTreeViewer(parent, style);
    }

    /**
     * @return the tree control
     */
    public Tree getTree() {
        return this.viewer.getTree();
    }

    /**
     * @param provider the tree content provider
     */
    public void setContentProvider(final IContentProvider provider) {
        this.viewer.setContentProvider(provider);
    }

    /**
     * @param labelProvider the label provider
     */
    public void setLabelProvider(final IBaseLabelProvider labelProvider) {
        this.viewer.setLabelProvider(labelProvider);
    }

    /**
     * @param input the tree's input
     */
    public void setInput(final Object input) {
        this.viewer.setInput(input);
    }

    /**
     * @param listener notified when the user checks or unchecks a node
     */
    public void addCheckStateListener(final ICheckStateListener listener) {
        this.viewer.addCheckStateListener(listener);
    }

    /**
     * Reveals the element and expands it to the given number of levels (0: only reveal).
     *
     * @param element the element
     * @param level the number of levels to expand
     */
    public void expandToLevel(final Object element, final int level) {
        this.viewer.expandToLevel(element, level);
    }

    /**
     * Checks or unchecks an element with its subtree and updates the state of its ancestors.
     *
     * @param element the element
     * @param state true to check
     * @return false if the element is not in the tree
     */
    public boolean setChecked(final Object element, final boolean state) {
        return this.viewer.setChecked(element, state);
    }

    /**
     * @return the checked elements, grayed ones included
     */
    public Object[] getCheckedElements() {
        return this.viewer.getCheckedElements();
    }

    /**
     * Returns the fully checked elements whose parent is not fully checked, in tree order. A fully
     * checked element stands for its whole subtree, so its children are not listed; a grayed
     * (partly checked) element is not listed, only its fully checked descendants.
     *
     * @return the root checked elements, empty when nothing is checked
     */
    public Object[] getRootCheckedElements() {
        final List<Object> result = new ArrayList<>();
        // Depth-first from the top-level items, which fills the result in tree order.
        collectRootChecked(this.viewer.getTree().getItems(), result);
        return result.toArray();
    }

    private static void collectRootChecked(final TreeItem[] items, final List<Object> result) {
        for (final TreeItem item : items) {
            final Object data = item.getData();
            // Nodes that were never expanded hold placeholder items without data. An unchecked
            // item's whole subtree is skipped, because with container semantics an unchecked node
            // has no checked descendants.
            if (data == null || !item.getChecked()) {
                // a dummy item of a never expanded node, or an unchecked subtree
                continue;
            }
            // Checked and grayed means partly checked, so the walk descends to find the fully
            // checked tops below. Example: a grayed A with B checked and C unchecked gives [B]; a
            // fully checked A gives [A] alone.
            if (item.getGrayed()) {
                collectRootChecked(item.getItems(), result);
            } else {
                // A fully checked item ends the descent, so none of its descendants is added.
                result.add(data);
            }
        }
    }
}
