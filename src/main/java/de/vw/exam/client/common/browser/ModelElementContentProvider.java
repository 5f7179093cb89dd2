/*
 * Supplies tree content by asking the connected server's modeler for the children of an element
 * id, where a null id means the top level. Nothing is cached except a map from each child to the
 * tree element it was read under; getParent answers from that map and inputChanged clears it.
 * Every expansion and every find therefore goes to the server again, and a failed call is logged
 * and shows as no children.
 */
package de.vw.exam.client.common.browser;

import de.vw.exam.client.rpc.api.ExamServer;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree content of the model server's elements, read from the connected server on each expansion:
 * packages hold packages, test suites and test campaigns. The input is either an array of model
 * projects, each showing the server's top level, or any other object (e.g. {@link ExamServerRepo#INSTANCE})
 * for the server's top level itself. Without a connected server the tree is empty.
 */
public class ModelElementContentProvider implements ITreeContentProvider {

    /** The parent of each element handed out, so that elements can be revealed. */
    private final Map<Object, Object> parents = new ConcurrentHashMap<>();

    /** The current input. */
    private Object input;

    @Override
    public void inputChanged(final org.eclipse.jface.viewers.Viewer viewer, final Object oldInput, final Object newInput) {
        // Compared by identity: the map is kept when the same input is set again and emptied for a
        // new input, whose elements have other parents.
        if (newInput != this.input) {
            this.input = newInput;
            this.parents.clear();
        }
    }

    @Override
    public Object[] getElements(final Object inputElement) {
        // An array input is shown as it is, so each entry, for example a project, becomes a root.
        if (inputElement instanceof Object[]) {
            return (Object[]) inputElement;
        }
        return readChildren(null, null);
    }

    @Override
    public Object[] getChildren(final Object parentElement) {
        if (parentElement instanceof IProject) {
            return readChildren(parentElement, null);
        }
        if (isPackage(parentElement)) {
            return readChildren(parentElement, ((ModelElementTO) parentElement).getId());
        }
        return new Object[0];
    }

    @Override
    public Object getParent(final Object element) {
        // Returns null for top-level elements and for elements not yet read through getChildren.
        return this.parents.get(element);
    }

    @Override
    public boolean hasChildren(final Object element) {
        return element instanceof IProject || isPackage(element);
    }

    /**
     * Searches the whole tree below the current input for an element.
     *
     * @param id the element's id
     * @return the element as the tree holds it, null if the tree has none with that id
     */
    public Object find(final String id) {
        return find(getElements(this.input), id);
    }

    /**
     * Checks all elements of one level before descending into any of them, depth first, so an
     * element near the top is found without first reading deeper packages.
     */
    private Object find(final Object[] elements, final String id) {
        for (final Object element : elements) {
            if (element instanceof ModelElementTO && id.equals(((ModelElementTO) element).getId())) {
                return element;
            }
        }
        for (final Object element : elements) {
            if (hasChildren(element)) {
                final Object found = find(getChildren(element), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Object[] readChildren(final Object parent, final String parentId) {
        final ExamServer server = ExamServerRepo.INSTANCE.getSafe();
        if (server == null) {
            return new Object[0];
        }
        try {
            final Object[] children = server.modeler().getChildren(parentId).toArray();
            // Top-level reads have no parent to record, which leaves getParent null for their
            // elements.
            if (parent != null) {
                for (final Object child : children) {
                    this.parents.put(child, parent);
                }
            }
            return children;
        } catch (final RemoteException | ExamException e) {
            Log.logger(this).error("Cannot read the model elements below " + (parent == null ? "the top level" : parent), e);
            return new Object[0];
        }
    }

    /**
     * Only packages have children; test suites and campaigns are leaves.
     */
    private static boolean isPackage(final Object element) {
        return element instanceof ModelElementTO && ((ModelElementTO) element).getKind() == ElementKind.PACKAGE;
    }
}
