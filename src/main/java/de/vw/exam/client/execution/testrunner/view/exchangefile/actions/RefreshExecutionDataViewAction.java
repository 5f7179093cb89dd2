package de.vw.exam.client.execution.testrunner.view.exchangefile.actions;

import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.view.exchangefile.ExchangeDataView;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Action to refresh the tree viewer.
 */
public class RefreshExecutionDataViewAction extends Action implements ActionFactory.IWorkbenchAction {

    /** The exchange data view. */
    private final ExchangeDataView view;

    /**
     * Constructor of the action.
     * 
     * @param campaignsViewTmp
     *            the exchange data view
     */
    public RefreshExecutionDataViewAction(final ExchangeDataView campaignsViewTmp) {
        this.view = campaignsViewTmp;

        setImageDescriptor(Activator.getImageDescriptor("icons/elcl16/refresh.gif"));
        setText("Refresh");
        setToolTipText("Refresh the Execution data view");
    }

    /**
     * {@inheritDoc}
     */
    public void run() {
        // A different input object gets a full view update, the same one only a refresh
        Object input = view.getViewer().getInput();
        // When the viewer has no input yet, an update happens only if exchange data is already loaded.
        if (input != null || EXAMExchangeFileParser.getInstance().getExchangeData() != null) {
            // The reference is the parser singleton's current exchange data. After other data is
            // loaded there, equals fails and the view is rebuilt instead of being refreshed.
            if (input == null || !input.equals(EXAMExchangeFileParser.getInstance().getExchangeData())) {
                view.updateView();
            } else {
                view.refresh();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void dispose() {
    }
}
