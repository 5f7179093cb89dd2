package de.vw.exam.client.execution.testrunner.view.exchangefile.actions;

import de.vw.exam.client.execution.executionfile.adapter.IExecutionStateAdapter;

import org.eclipse.core.runtime.Platform;

/**
 * The Class StateHelper.
 */
public class StateHelper {

    /**
     * Private constructor for utility class.
     */
    private StateHelper() {
    }

    /**
     * Sets the state and updates the state of  sub- and upper elements
     * @param executionObject the object
     * @param active the active flag
     */
    public static void setStateWithHierarchy (Object executionObject, boolean active) {
        IExecutionStateAdapter adapter =
         Platform.getAdapterManager().getAdapter(executionObject,
        		 IExecutionStateAdapter.class);
        // The element's own state is set first so that updateHierarchy passes the new value on to
        // child and parent elements.
        adapter.setActivationState(executionObject, active);
        adapter.updateHierarchy(executionObject);
    }

}
