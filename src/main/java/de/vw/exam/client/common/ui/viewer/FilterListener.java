/*
 * Couples a text field with a viewer filter. The constructor installs the filter on the viewer;
 * each edit refreshes the viewer, and the filter then reads the field again. Subclasses supply the
 * string each element is matched against. The constructor does not register the listener on the
 * field, so the caller adds it.
 */
package de.vw.exam.client.common.ui.viewer;

import java.util.Locale;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Filters a viewer by the text typed into a filter field: an element stays visible when its string
 * representation contains the text, ignoring case. An empty text shows every element.
 */
public abstract class FilterListener implements ModifyListener {

    /** The filtered viewer. */
    private final StructuredViewer viewer;

    /** The filter field. */
    private final Text text;

    /** The filter installed on the viewer. */
    private final ViewerFilter filter = new ViewerFilter() {
        @Override
        public boolean select(final Viewer v, final Object parentElement, final Object element) {
            // Only the element is used; the viewer and the parent are ignored.
            return matches(element);
        }
    };

    /**
     * @param viewer the viewer to filter
     * @param text the field holding the filter text
     */
    protected FilterListener(final StructuredViewer viewer, final Text text) {
        this.viewer = viewer;
        this.text = text;
        viewer.addFilter(this.filter);
    }

    /**
     * Re-applies the filter with the field's new text.
     */
    @Override
    public void modifyText(final ModifyEvent e) {
        this.viewer.refresh();
    }

    /**
     * @param element an element of the viewer
     * @return the text the filter text is searched in
     */
    public abstract String getStringRepresentation(Object element);

    private boolean matches(final Object element) {
        // The field is read again for every element checked. Surrounding spaces are dropped, so "
        // Foo " matches "myfoo".
        final String pattern = this.text.getText().trim().toLowerCase(Locale.ROOT);
        if (pattern.isEmpty()) {
            return true;
        }
        final String representation = getStringRepresentation(element);
        // A null representation hides the element whenever the pattern is not empty.
        return representation != null && representation.toLowerCase(Locale.ROOT).contains(pattern);
    }
}
