/*
 * JFace action labelled "Help" with the workbench's shared help-link icon; running it shows the
 * help of the context id given at construction.
 */
package de.vw.exam.client.common.ui.commands;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Action that opens the help of one help context.
 */
public class DisplayHelpAction extends Action {

    /** The help context shown. */
    private final String helpContextId;

    /**
     * @param helpContextId id of the help context to show
     */
    public DisplayHelpAction(final String helpContextId) {
        // The constructor fetches a shared image, so the workbench must already be running.
        super("Help");
        this.helpContextId = helpContextId;
        setToolTipText("Help");
        setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
                .getImageDescriptor(ISharedImages.IMG_LCL_LINKTO_HELP));
    }

    /**
     * Shows the help of the context in the help view.
     */
    @Override
    public void run() {
        // The id is passed on unchecked; a null id comes from a null constructor argument.
        PlatformUI.getWorkbench().getHelpSystem().displayHelp(this.helpContextId);
    }
}
