/*
 * Marks deactivated test elements in the tree. The element's activation state comes from its
 * IExecutionStateAdapter: state 2 gets a partial red overlay and state 4 a full red overlay.
 */
package de.vw.exam.client.execution.testrunner.view.provider;

import de.vw.exam.client.execution.executionfile.adapter.IExecutionStateAdapter;
import de.vw.exam.client.execution.testrunner.internal.Activator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * Decorator for the exchange data view to mark partly and fully deactivated test elements.
 */
public class ExecutionDataDecorator extends LabelProvider implements ILightweightLabelDecorator {



	/**
	 * {@inheritDoc}
	 */
	public void decorate(Object element, IDecoration decoration) {
		IExecutionStateAdapter adapter = 
				Platform.getAdapterManager().getAdapter(element, IExecutionStateAdapter.class);
		// Elements with no registered IExecutionStateAdapter are left undecorated.
		if (adapter != null) {
			int state = adapter.getActivationState(element);
			switch (state) {
			// partly activated
			case 2: {
				decoration.addOverlay(Activator.getImageDescriptor("icons/ovr16/partred_ovr.gif"));
			} break;
			// deactivated
			case 4: {
				decoration.addOverlay(Activator.getImageDescriptor("icons/ovr16/red_ovr.gif"));
			} break;
			// Any other state value leaves the icon unchanged.
			default:
				break;
			}
		}
	}
}
