/*
 * Turns TestAttributeType rows into the two text cells of a JFace table and supplies no images;
 * the viewer asks getColumnText once for each row and column.
 */
package de.vw.exam.client.execution.testrunner.view.provider;

import de.vw.exam.shared.common.executionfile.model.TestAttributeType;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the test attribute table: column 0 the attribute's name, column 1 its value.
 */
public class AttributeLabelProvider extends LabelProvider implements ITableLabelProvider {

    /**
     * {@inheritDoc}
     */
    @Override
    public Image getColumnImage(final Object element, final int columnIndex) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getColumnText(final Object element, final int columnIndex) {
        final TestAttributeType attribute = (TestAttributeType) element;
        // Every column index other than 0 yields the value, so any further column would show the
        // value again.
        final String text = columnIndex == 0 ? attribute.getLabel() : attribute.getValue();
        // A missing label or value is shown as an empty string, so this method never returns null
        // cell text.
        return text == null ? "" : text;
    }
}
