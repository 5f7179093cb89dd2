package de.vw.exam.client.execution.executionfile.adapter;

/**
 * Activation ("state" in the file: what the user selected to run) and disabled state (runtime
 * only: parts skipped by "run from here") of an element of the execution tree. Obtained from the
 * platform's adapter manager for the element.
 * <p>
 * Setting a state sets it for the element and everything below it; the update methods then
 * recompute the elements above it from their children.
 */
public interface IExecutionStateAdapter {

    /**
     * @param element an element
     * @return 1 all active, 2 partly active, 4 not active
     */
    int getActivationState(Object element);

    /**
     * Activates or deactivates the element and everything below it.
     *
     * @param element an element
     * @param active true to activate
     */
    void setActivationState(Object element, boolean active);

    /**
     * Recomputes the activation of the element (if it has children) and of every element above it.
     *
     * @param element an element
     */
    void updateHierarchy(Object element);

    /**
     * @param element an element
     * @return true if any test case below the element (or the element itself) is active
     */
    boolean hasActiveParts(Object element);

    /**
     * @param element an element
     * @return 1 enabled, 2 partly enabled, 4 disabled
     */
    int getDisabledState(Object element);

    /**
     * Enables or disables the element and everything below it.
     *
     * @param element an element
     * @param enabled true to enable, false to disable
     */
    void setDisabledState(Object element, boolean enabled);

    /**
     * Recomputes the disabled state of the element (if it has children) and of every element above
     * it.
     *
     * @param element an element
     */
    void updateDisabledHierarchy(Object element);

    /**
     * @param element an element
     * @return true if any test case below the element (or the element itself) is enabled
     */
    boolean hasEnabledParts(Object element);
}
