/*
 * A view part built on a filtered tree, whose content comes from ModelElementContentProvider with
 * the shared server repository as input. createPartControl must run before anything else: it fixes
 * the kind sets from the subclass, builds the tree and menus, and activates handlers whose state
 * lives in filterActive, linkWithEditor and shownKinds. The handlers flip that state, refresh the
 * tree so the ViewerFilter reads it again, and ask the command service to refresh their command so
 * that menu and tool items redraw their check marks. AbstractFilterContributionItem calls
 * getFilterKinds and activateChooseFilterHandler each time its menu is built.
 */
package de.vw.exam.client.common.browser;

import de.vw.exam.client.common.adapter.ExamAdapterManager;
import de.vw.exam.client.common.adapter.IElementTOAdapter;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPluginContribution;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.menus.UIElement;
import org.eclipse.ui.part.ViewPart;

/**
 * View showing the model server's element tree (packages, test suites, test campaigns), with a
 * text filter and a filter by element kind. The subclass gives the kinds that can be shown and the
 * ids of its commands: the toggle-filter command switches the kind filter on and off, the
 * link-with-editor command selects the element of the active editor, the command of the filter menu
 * ({@link de.vw.exam.client.common.browser.filter.AbstractFilterContributionItem}) shows or hides one
 * kind. The view activates their handlers and its context while it is active; the selection is the
 * chosen model elements, and its context menu ({@link #getViewId()}) takes contributions from every
 * plug-in but the omitted ones.
 */
public abstract class AbstractBrowserView extends ViewPart {

    /** Parameter of the filter menu's command: the name of the {@link ElementKind} to show or hide. */
    public static final String FILTER_KIND_PARAMETER = "kind";

    /** The kinds the view can show. */
    private Set<ElementKind> filterKinds;

    /** The kinds shown while the kind filter is on. */
    private Set<ElementKind> shownKinds;

    /** Whether the kind filter is on. */
    private boolean filterActive = true;

    /** Whether the tree follows the active editor. */
    private boolean linkWithEditor = false;

    /** The tree. */
    private TreeViewer viewer;

    /** The tree's content. */
    private final ModelElementContentProvider contentProvider = new ModelElementContentProvider();

    /** Command ids of the filter menus whose handler is active. */
    private final Set<String> chooseFilterCommands = new HashSet<>();

    /** Follows the active editor while linked. */
    private final IPartListener2 editorListener = new IPartListener2() {
        @Override
        public void partActivated(final IWorkbenchPartReference partRef) {
            final IWorkbenchPart part = partRef.getPart(false);
            if (AbstractBrowserView.this.linkWithEditor && part instanceof IEditorPart) {
                showEditorElement((IEditorPart) part);
            }
        }
    };

    /**
     * Creates the filtered tree, its context menu and tool bar, and activates the view's handlers
     * and context.
     */
    @Override
    public void createPartControl(final Composite parent) {
        // An EnumSet keeps the kinds in enum declaration order, which is the order of the filter
        // menu's items. Every kind starts shown, and shownKinds is a separate copy, so hiding a
        // kind leaves filterKinds intact.
        this.filterKinds = EnumSet.noneOf(ElementKind.class);
        this.filterKinds.addAll(createFilter());
        this.shownKinds = EnumSet.copyOf(this.filterKinds);

        final FilteredTree tree = new FilteredTree(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER,
                new PatternFilter(), true, true);
        this.viewer = tree.getViewer();
        this.viewer.setContentProvider(this.contentProvider);
        this.viewer.setLabelProvider(new ModelElementLabelProvider());
        // Passes everything while the kind filter is off, and always passes anything that is not a
        // model element, such as a project. For example, with filterActive true and shownKinds
        // holding only PACKAGE, test suites are hidden but projects and packages stay.
        this.viewer.addFilter(new ViewerFilter() {
            @Override
            public boolean select(final Viewer v, final Object parentElement, final Object element) {
                return !AbstractBrowserView.this.filterActive || !(element instanceof ModelElementTO)
                        || AbstractBrowserView.this.shownKinds.contains(((ModelElementTO) element).getKind());
            }
        });
        // A double-click flips the expansion of the first selected element; the content provider
        // then reads its children from the server.
        this.viewer.addDoubleClickListener(event -> {
            final Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
            if (element != null) {
                this.viewer.setExpandedState(element, !this.viewer.getExpandedState(element));
            }
        });
        // Makes the chosen tree elements the view's selection for the workbench and for the
        // context menu's contributions.
        getSite().setSelectionProvider(this.viewer);
        createContextMenu();

        // Handlers activated through the view site's service count only while this view is the
        // active part, so each browser view keeps its own state behind the shared command ids.
        final IHandlerService handlers = getSite().getService(IHandlerService.class);
        handlers.activateHandler(getToggleFilterCommandID(), new ToggleHandler(true));
        handlers.activateHandler(getLinkWithEditorCommandId(), new ToggleHandler(false));
        getSite().getService(IContextService.class).activateContext(getContextId());
        fillToolBar(getViewSite().getActionBars().getToolBarManager());
        // The listener is removed again in dispose; it acts only while linkWithEditor is on.
        getSite().getPage().addPartListener(this.editorListener);

        // The first call sets the input, which makes the tree ask for its top level.
        refresh();
    }

    @Override
    public void setFocus() {
        this.viewer.getControl().setFocus();
    }

    @Override
    public void dispose() {
        getSite().getPage().removePartListener(this.editorListener);
        super.dispose();
    }

    /**
     * The plug-ins whose contributions to the context menu the view does not show. A contribution's
     * plug-in is known for object and viewer contributions (they are {@link IPluginContribution}s).
     *
     * @return the plug-ins' ids; a new, mutable list each time
     */
    public List<String> getOmittedContributors() {
        // By default nothing is omitted. The method is called on every context menu update, so an
        // overriding method must return the current ids each time.
        return new ArrayList<>();
    }

    /**
     * @return the kinds of elements the view can show
     */
    protected abstract Set<ElementKind> createFilter();

    /**
     * @return the view's id, also the id of its context menu
     */
    protected abstract String getViewId();

    /**
     * @return the command switching the kind filter on and off
     */
    protected abstract String getToggleFilterCommandID();

    /**
     * @return the command switching the link with the active editor on and off
     */
    protected abstract String getLinkWithEditorCommandId();

    /**
     * @return the context active while the view is
     */
    protected abstract String getContextId();

    /**
     * @return the kinds the view can show, in their natural order
     */
    public Set<ElementKind> getFilterKinds() {
        return this.filterKinds;
    }

    /**
     * Activates, once per command, the handler of a filter menu's command: it shows or hides the
     * kind named by {@link #FILTER_KIND_PARAMETER} and tells the menu items whether their kind is
     * shown.
     *
     * @param commandId the filter menu's command
     */
    public void activateChooseFilterHandler(final String commandId) {
        // Set.add returns false for an id seen before. The filter menu asks for its handler every
        // time it is built, and this check keeps the handler from being activated more than once.
        if (this.chooseFilterCommands.add(commandId)) {
            getSite().getService(IHandlerService.class).activateHandler(commandId, new ChooseFilterHandler(commandId));
        }
    }

    /**
     * @param kind an element kind
     * @return its name as shown to the user, e.g. "Test Suite"
     */
    public static String getLabel(final ElementKind kind) {
        final StringBuilder label = new StringBuilder();
        // Each underscore-separated part keeps its first letter and gets the rest in lower case:
        // TEST_CAMPAIGN gives "Test" and "Campaign", joined as "Test Campaign".
        for (final String word : kind.name().split("_")) {
            label.append(label.length() == 0 ? "" : " ").append(word.charAt(0))
                    .append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return label.toString();
    }

    /**
     * Re-reads the tree from the model server.
     */
    private void refresh() {
        // getSafe returns null while no server is connected. The description then tells the user
        // so, and the tree stays empty because the content provider reads nothing.
        setContentDescription(ExamServerRepo.INSTANCE.getSafe() == null ? "Not connected to a model server." : "");
        // Later calls keep the same input and only refresh, which reads the children of every
        // expanded element again.
        if (this.viewer.getInput() == null) {
            this.viewer.setInput(ExamServerRepo.INSTANCE);
        } else {
            this.viewer.refresh();
        }
    }

    private void createContextMenu() {
        final MenuManager menuManager = new MenuManager("#PopupMenu") {
            @Override
            protected void update(final boolean force, final boolean recursive) {
                final List<String> omitted = getOmittedContributors();
                for (final IContributionItem item : getItems()) {
                    if (omitted.contains(getContributor(item))) {
                        remove(item);
                    }
                }
                super.update(force, recursive);
            }
        };
        // Contributions without a group of their own go to the additions group.
        menuManager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        this.viewer.getControl().setMenu(menuManager.createContextMenu(this.viewer.getControl()));
        // Registering the menu under the view id, with the tree as selection provider, lets other
        // plug-ins add items to it for the selected elements.
        getSite().registerContextMenu(getViewId(), menuManager, this.viewer);
    }

    private static String getContributor(final IContributionItem item) {
        if (item instanceof IPluginContribution) {
            return ((IPluginContribution) item).getPluginId();
        }
        if (item instanceof ActionContributionItem
                && ((ActionContributionItem) item).getAction() instanceof IPluginContribution) {
            return ((IPluginContribution) ((ActionContributionItem) item).getAction()).getPluginId();
        }
        // Items of any other kind, and actions that do not name a plug-in, give null.
        return null;
    }

    private void fillToolBar(final IToolBarManager toolBar) {
        toolBar.add(new Action("Refresh") {
            @Override
            public void run() {
                refresh();
            }
        });
        // Both check items read the view's own fields through their suppliers, so their pressed
        // state follows the view and not the command's handler.
        toolBar.add(commandItem(getToggleFilterCommandID(), "Filter", null, () -> this.filterActive));
        toolBar.add(commandItem(getLinkWithEditorCommandId(), "Link with Editor", PlatformUI.getWorkbench()
                .getSharedImages().getImageDescriptor(ISharedImages.IMG_ELCL_SYNCED), () -> this.linkWithEditor));
    }

    private IContributionItem commandItem(final String commandId, final String label, final ImageDescriptor icon,
            final BooleanSupplier checked) {
        final CommandContributionItemParameter parameter = new CommandContributionItemParameter(getSite(), null,
                commandId, CommandContributionItem.STYLE_CHECK);
        parameter.label = label;
        parameter.tooltip = label;
        parameter.icon = icon;
        // Enabled while the view is shown: the command's enablement is read once, when the item is
        // filled before the view is active and its handlers count, and never again; a click on the
        // item activates the view before the command runs. For the same reason the item is drawn
        // pressed from the view's state and not from the command's handler.
        return new CommandContributionItem(parameter) {
            private ToolItem item;

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void fill(final ToolBar parent, final int index) {
                super.fill(parent, index);
                // A negative index means the item was appended, so the new tool item is the last
                // one; update then draws its initial pressed state.
                this.item = parent.getItem(index >= 0 ? index : parent.getItemCount() - 1);
                update(null);
            }

            @Override
            public void update(final String id) {
                super.update(id);
                // The item is unknown before fill, and after the tool bar is disposed the item
                // must no longer be touched.
                if (this.item != null && !this.item.isDisposed()) {
                    this.item.setSelection(checked.getAsBoolean());
                }
            }
        };
    }

    private void showEditorElement(final IEditorPart editor) {
        // Gets the model element from the editor input through the adapter manager, then looks up
        // the tree's own copy by id. find reads every package below the input from the server, so
        // this can take several server calls. Nothing happens when the input has no adapter or no
        // element, or when the tree holds no element with that id.
        final IElementTOAdapter adapter = (IElementTOAdapter) ExamAdapterManager.getAdapter(editor.getEditorInput(),
                IElementTOAdapter.class);
        final ModelElementTO element = adapter == null ? null : adapter.adapt(editor.getEditorInput());
        final Object shown = element == null ? null : this.contentProvider.find(element.getId());
        if (shown != null) {
            // true reveals the element, expanding its ancestors through the parents that the
            // content provider recorded.
            this.viewer.setSelection(new StructuredSelection(shown), true);
        }
    }

    private void refreshCommand(final String commandId) {
        // Makes the command service call updateElement of the command's active handler for every
        // menu and tool item of that command, so the check marks match the view's state.
        getSite().getService(ICommandService.class).refreshElements(commandId, null);
    }

    /** Handler of the toggle-filter or the link-with-editor command. */
    private final class ToggleHandler extends AbstractHandler implements IElementUpdater {

        /** True for the toggle-filter command, false for link-with-editor. */
        private final boolean filter;

        ToggleHandler(final boolean filter) {
            this.filter = filter;
        }

        @Override
        public Object execute(final ExecutionEvent event) {
            // Toggling the kind filter refreshes the tree so the ViewerFilter runs again with the
            // new flag.
            if (this.filter) {
                AbstractBrowserView.this.filterActive = !AbstractBrowserView.this.filterActive;
                AbstractBrowserView.this.viewer.refresh();
                refreshCommand(getToggleFilterCommandID());
            } else {
                AbstractBrowserView.this.linkWithEditor = !AbstractBrowserView.this.linkWithEditor;
                final IEditorPart editor = getSite().getPage().getActiveEditor();
                // Switching the link on selects the active editor's element at once; switching it
                // off leaves the selection as it is.
                if (AbstractBrowserView.this.linkWithEditor && editor != null) {
                    showEditorElement(editor);
                }
                refreshCommand(getLinkWithEditorCommandId());
            }
            return null;
        }

        @Override
        public void updateElement(final UIElement element, @SuppressWarnings("rawtypes") final Map parameters) {
            element.setChecked(this.filter ? AbstractBrowserView.this.filterActive : AbstractBrowserView.this.linkWithEditor);
        }
    }

    /** Handler of a filter menu's command: shows or hides one kind. */
    private final class ChooseFilterHandler extends AbstractHandler implements IElementUpdater {

        /** The filter menu's command. */
        private final String commandId;

        ChooseFilterHandler(final String commandId) {
            this.commandId = commandId;
        }

        @Override
        public Object execute(final ExecutionEvent event) {
            // The parameter must be the name of an ElementKind, as the filter menu sets it;
            // otherwise valueOf throws.
            final ElementKind kind = ElementKind.valueOf(event.getParameter(FILTER_KIND_PARAMETER));
            // remove returns false when the kind was hidden, so one call either hides a shown kind
            // or shows a hidden one.
            if (!AbstractBrowserView.this.shownKinds.remove(kind)) {
                AbstractBrowserView.this.shownKinds.add(kind);
            }
            AbstractBrowserView.this.viewer.refresh();
            refreshCommand(this.commandId);
            return null;
        }

        @Override
        public void updateElement(final UIElement element, @SuppressWarnings("rawtypes") final Map parameters) {
            final Object kind = parameters.get(FILTER_KIND_PARAMETER);
            // Items without the kind parameter are shown unchecked.
            element.setChecked(kind != null && AbstractBrowserView.this.shownKinds.contains(ElementKind.valueOf(kind.toString())));
        }
    }
}
