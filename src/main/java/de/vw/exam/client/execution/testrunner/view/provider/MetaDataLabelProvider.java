/*
 * Turns MetaDataItemType rows into the key and value cells of a JFace table without images; the
 * viewer calls getColumnText for every row and column.
 */
package de.vw.exam.client.execution.testrunner.view.provider;

import de.vw.exam.shared.common.executionfile.model.MetaDataItemType;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the meta data table: column 0 the item's key, column 1 its value.
 */
public class MetaDataLabelProvider extends LabelProvider implements ITableLabelProvider {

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
        final MetaDataItemType item = (MetaDataItemType) element;
        // Only column 0 shows the label; column 1 and any higher index show the value.
        final String text = columnIndex == 0 ? item.getLabel() : item.getValue();
        // A null label or value becomes an empty string, so the returned cell text is never null.
        return text == null ? "" : text;
    }
}
