/*
 * Static factory that builds an ElementTreeSelectionDialog from the model element label and
 * content providers, the caller's validator and a filter by element kind. The dialog comes back
 * configured but unopened, so callers can still set a title, an initial selection or other options
 * before open().
 */
package de.vw.exam.client.common.ui;

import de.vw.exam.client.common.browser.ModelElementContentProvider;
import de.vw.exam.client.common.browser.ModelElementLabelProvider;
import de.vw.exam.client.common.ui.dialog.ElementTreeSelectionDialog;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.Set;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * Creates the dialogs shared by the parts.
 */
public final class DialogFactory {

    /**
     * No instances; the class offers only static methods.
     */
    private DialogFactory() {
    }

    /**
     * Creates a dialog choosing elements from the model server's tree.
     *
     * @param shell the parent shell
     * @param validator decides whether the selection may be confirmed
     * @param kinds the kinds of elements the tree shows
     * @param allowMultiple whether more than one element may be chosen
     * @param settingsKey key under which the dialog remembers the chosen element, null for none
     * @return the dialog, not yet open
     */
    public static ElementTreeSelectionDialog createElementTreeSelectionDialog(final Shell shell,
            final ISelectionStatusValidator validator, final Set<ElementKind> kinds, final boolean allowMultiple,
            final String settingsKey) {
        final ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(shell, new ModelElementLabelProvider(),
                new ModelElementContentProvider(), settingsKey);
        dialog.setValidator(validator);
        dialog.setAllowMultiple(allowMultiple);
        // Only ModelElementTO nodes of other kinds are hidden; nodes that are not model elements,
        // such as projects, always pass. A hidden node's subtree is not shown either, so kinds
        // must hold every kind on the way down to the wanted elements.
        dialog.addFilter(new ViewerFilter() {
            @Override
            public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
                // kinds must not be null once a model element is shown; an empty set hides every
                // model element.
                return !(element instanceof ModelElementTO) || kinds.contains(((ModelElementTO) element).getKind());
            }
        });
        dialog.setMessage("Select an element of the model:");
        dialog.setEmptyListMessage("The model server has no elements to show.");
        return dialog;
    }
}
