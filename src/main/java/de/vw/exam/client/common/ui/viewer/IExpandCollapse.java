package de.vw.exam.client.common.ui.viewer;

/**
 * A part with a tree that can be expanded or collapsed as a whole.
 */
public interface IExpandCollapse {

    /**
     * Expands every node of the tree.
     */
    void expandAll();

    /**
     * Collapses the tree.
     */
    void collapseAll();
}
