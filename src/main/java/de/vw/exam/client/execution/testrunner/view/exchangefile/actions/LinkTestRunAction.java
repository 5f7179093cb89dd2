/*
 * A check-box action whose checked state mirrors the boolean preference "LinkExchangeFileView" in
 * the plugin preference store. The constructor reads the value and each run writes it back.
 */
package de.vw.exam.client.execution.testrunner.view.exchangefile.actions;

import de.vw.exam.client.execution.testrunner.internal.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Action to activate and deactivate the link with TestRunner.
 */
public class LinkTestRunAction extends Action implements ActionFactory.IWorkbenchAction {

    /**
     * The constructor.
     */
    public LinkTestRunAction() {
        super("Link with TestRun", IAction.AS_CHECK_BOX);
        setText("&Link with TestRun");
        setToolTipText("Link with TestRun");
        setImageDescriptor(Activator.getImageDescriptor("icons/etool16/link.gif"));

        // The initial checked state comes from the stored preference, so the toggle shows the last
        // saved value.
        setChecked(Activator.getDefault().getPreferenceStore().getBoolean("LinkExchangeFileView"));
    }

    /**
     * {@inheritDoc}
     */
    public void dispose() {
    }

    /**
     * {@inheritDoc}
     */
    public void run() {
        // For an AS_CHECK_BOX action, JFace flips the checked state before calling run, so
        // isChecked already holds the new value to store.
        Activator.getDefault().getPreferenceStore().setValue("LinkExchangeFileView", isChecked());
    }
}
