/*
 * Adds model-specific input and a remembered selection to the Eclipse tree selection dialog.
 * open() picks the tree input from the open model projects and maps the initial selection
 * (elements, bare ids or the remembered id) to the tree's own objects through the content
 * provider, then opens. okPressed stores the first chosen element's id in a dialog settings
 * section. Settings are used only when a key was given.
 */
package de.vw.exam.client.common.ui.dialog;

import de.vw.exam.client.common.browser.ModelElementContentProvider;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.project.ProjectHelperExam;
import de.vw.exam.shared.ws1.base.ModelElementTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.FrameworkUtil;

/**
 * Dialog choosing elements from the model server's tree. The tree's top level are the open model
 * projects, each holding the server's elements; with
 * {@link #setExcludeProjectIfUnambiguous(boolean)} a single project level is left out. An initial
 * selection may be a placeholder carrying only an element's id: the dialog looks the element up in
 * the tree and reveals it. With a settings key the dialog remembers the chosen element's id and
 * preselects it the next time.
 */
public class ElementTreeSelectionDialog extends org.eclipse.ui.dialogs.ElementTreeSelectionDialog {

    /** The dialog settings section holding the remembered ids. */
    private static final String SETTINGS_SECTION = "ElementTreeSelectionDialog";

    /** The tree content. */
    private final ModelElementContentProvider contentProvider;

    /** Key under which the chosen element's id is remembered, null for none. */
    private final String settingsKey;

    /** Whether a single project level is left out. */
    private boolean excludeProjectIfUnambiguous = false;

    /**
     * @param parent the parent shell
     * @param labelProvider labels of the elements
     * @param contentProvider the model server's tree
     * @param settingsKey key under which the chosen element's id is remembered, null for none
     */
    public ElementTreeSelectionDialog(final Shell parent, final ILabelProvider labelProvider,
            final ModelElementContentProvider contentProvider, final String settingsKey) {
        // The content provider is also kept here, because open() calls its find method and hands
        // it the input directly.
        super(parent, labelProvider, contentProvider);
        this.contentProvider = contentProvider;
        this.settingsKey = settingsKey;
    }

    /**
     * @param b true to leave out the project level when there is exactly one open model project
     */
    public void setExcludeProjectIfUnambiguous(final boolean b) {
        this.excludeProjectIfUnambiguous = b;
    }

    /**
     * Sets the tree's input, resolves the initial selection and opens the dialog.
     */
    @SuppressWarnings("unchecked")
    @Override
    public int open() {
        final IProject[] projects = Arrays.stream(ProjectHelperExam.getAllEXAMProjects()).filter(IProject::isOpen)
                .toArray(IProject[]::new);
        // The project level stays when several projects are open, or one is open and exclusion is
        // off. With no open project, or one project and exclusion on, the server repository
        // becomes the root.
        final boolean projectLevel = projects.length > 1 || projects.length == 1 && !this.excludeProjectIfUnambiguous;
        final Object input = projectLevel ? projects : ExamServerRepo.INSTANCE;
        setInput(input);
        // The viewer exists only once super.open() has run, so the provider is given the input
        // here, before find is called below.
        this.contentProvider.inputChanged(null, null, input);

        final List<Object> initial = new ArrayList<>(getInitialElementSelections());
        // The remembered id is used only when the caller gave no initial selection.
        final String rememberedId = getSettings() == null ? null : getSettings().get(this.settingsKey);
        if (initial.isEmpty() && rememberedId != null) {
            initial.add(rememberedId);
        }
        final List<Object> resolved = new ArrayList<>();
        for (final Object element : initial) {
            // Elements and String ids are both reduced to an id; any other object is kept as it
            // is.
            final String id = element instanceof ModelElementTO ? ((ModelElementTO) element).getId()
                    : element instanceof String ? (String) element : null;
            // find returns the tree's own instance, which the viewer can select; an id that is not
            // found drops the entry silently.
            final Object found = id == null ? element : this.contentProvider.find(id);
            if (found != null) {
                resolved.add(found);
            }
        }
        // Replaces the caller's initial selection; the list may be empty.
        setInitialElementSelections(resolved);
        return super.open();
    }

    /**
     * Closes the dialog with the chosen elements and remembers the first one's id.
     */
    @Override
    protected void okPressed() {
        // super.okPressed computes the result before the dialog closes, so getFirstResult is read
        // afterwards.
        super.okPressed();
        final Object first = getFirstResult();
        // Only model elements are remembered; if the first result is a project, the earlier stored
        // id stays.
        if (getSettings() != null && first instanceof ModelElementTO) {
            getSettings().put(this.settingsKey, ((ModelElementTO) first).getId());
        }
    }

    /**
     * null without a key, which turns off both remembering and preselection.
     */
    private IDialogSettings getSettings() {
        if (this.settingsKey == null) {
            return null;
        }
        final IDialogSettings settings = PlatformUI
                .getDialogSettingsProvider(FrameworkUtil.getBundle(ElementTreeSelectionDialog.class)).getDialogSettings();
        final IDialogSettings section = settings.getSection(SETTINGS_SECTION);
        return section != null ? section : settings.addNewSection(SETTINGS_SECTION);
    }
}
