package de.vw.exam.shared.common.executionfile.model;

/**
 * An element of the execution tree (campaign, suite, group or test case) that knows the element
 * it belongs to.
 */
public interface IHierarchicalExecutionObject {

    /**
     * @return the enclosing element, or null at the top of the tree (a campaign, or a suite that
     *         stands alone in its file)
     */
    IHierarchicalExecutionObject getParent();
}
