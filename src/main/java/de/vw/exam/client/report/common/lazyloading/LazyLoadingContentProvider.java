/*
 * Gives a JFace tree viewer its structure by asking each element's IWorkbenchAdapter for children
 * and parents, so all tree logic and database access sit in the adapter. hasChildren never calls
 * the adapter's getChildren, which keeps database reads until a node is expanded.
 */
package de.vw.exam.client.report.common.lazyloading;

import de.vw.exam.client.report.datamodel.Subtest;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Tree content of report trees (from
 * {@link de.vw.exam.client.report.datamodel.project.ReportProjectRootHelper#getRoot()} down to
 * subtests) through the elements' {@link IWorkbenchAdapter}. The database is read only when a node
 * is expanded: every node but a subtest is shown as expandable without looking.
 */
public class LazyLoadingContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(final Object input) {
        // The viewer's input is treated like any parent node, so its children are the top-level
        // elements.
        return getChildren(input);
    }

    @Override
    public Object[] getChildren(final Object parent) {
        final IWorkbenchAdapter adapter = Adapters.adapt(parent, IWorkbenchAdapter.class);
        // An element without an adapter shows no children instead of causing an error.
        return adapter == null ? new Object[0] : adapter.getChildren(parent);
    }

    @Override
    public Object getParent(final Object element) {
        final IWorkbenchAdapter adapter = Adapters.adapt(element, IWorkbenchAdapter.class);
        return adapter == null ? null : adapter.getParent(element);
    }

    @Override
    public boolean hasChildren(final Object element) {
        // This only checks that an adapter exists. A non-subtest node with no children therefore
        // still shows an expand arrow until it is opened.
        return !(element instanceof Subtest) && Adapters.adapt(element, IWorkbenchAdapter.class) != null;
    }
}
