/*
 * Builds a dynamic menu each time it is shown. It finds a browser view in the menu's window, makes
 * sure the view's handler for the subclass's command is active, and adds a check item for each
 * kind the view can show. Each item carries the kind's enum name as the command parameter, which
 * the view's handler reads both to toggle that kind and to draw the check mark.
 */
package de.vw.exam.client.common.browser.filter;

import de.vw.exam.client.common.browser.AbstractBrowserView;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.menus.IWorkbenchContribution;
import org.eclipse.ui.services.IServiceLocator;

/**
 * Menu of a browser view ({@link AbstractBrowserView}) listing the element kinds the view can show,
 * each a check item of the subclass's command that shows or hides that kind. The view handles the
 * command.
 */
public abstract class AbstractFilterContributionItem extends CompoundContributionItem implements IWorkbenchContribution {

    /** The services of the menu's window. */
    private IServiceLocator serviceLocator;

    @Override
    public void initialize(final IServiceLocator locator) {
        // The workbench calls this with the menu's service locator before the items are first
        // requested; until then findView finds nothing.
        this.serviceLocator = locator;
    }

    /**
     * One check item per kind the browser view can show; none if no browser view is open.
     */
    @Override
    protected IContributionItem[] getContributionItems() {
        final AbstractBrowserView view = findView();
        if (view == null) {
            return new IContributionItem[0];
        }
        // Activating the handler here binds the command to this view; the view skips command ids
        // it has already activated.
        view.activateChooseFilterHandler(getCommandId());
        final List<IContributionItem> items = new ArrayList<>();
        for (final ElementKind kind : view.getFilterKinds()) {
            final CommandContributionItemParameter parameter = new CommandContributionItemParameter(
                    this.serviceLocator, null, getCommandId(), CommandContributionItem.STYLE_CHECK);
            parameter.label = AbstractBrowserView.getLabel(kind);
            // The enum name is the form that ElementKind.valueOf in the view's handler expects.
            parameter.parameters = Collections.singletonMap(AbstractBrowserView.FILTER_KIND_PARAMETER, kind.name());
            items.add(new CommandContributionItem(parameter));
        }
        return items.toArray(new IContributionItem[0]);
    }

    /**
     * @return the command that shows or hides the kind given as parameter
     *         {@link AbstractBrowserView#FILTER_KIND_PARAMETER}
     */
    protected abstract String getCommandId();

    /** The active part if it is a browser view, else the first open browser view of the page. */
    private AbstractBrowserView findView() {
        final IWorkbenchWindow window = this.serviceLocator == null ? null
                : this.serviceLocator.getService(IWorkbenchWindow.class);
        final IWorkbenchPage page = window == null ? null : window.getActivePage();
        if (page == null) {
            return null;
        }
        final IWorkbenchPart active = page.getActivePart();
        // The active part wins, so with several browser views open the menu acts on the one in
        // use.
        if (active instanceof AbstractBrowserView) {
            return (AbstractBrowserView) active;
        }
        for (final IViewReference reference : page.getViewReferences()) {
            // getView(false) does not create views that have not been restored yet, so those are
            // skipped.
            if (reference.getView(false) instanceof AbstractBrowserView) {
                return (AbstractBrowserView) reference.getView(false);
            }
        }
        return null;
    }
}
