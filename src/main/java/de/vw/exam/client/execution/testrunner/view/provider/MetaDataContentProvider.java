/*
 * Supplies a structured viewer with metadata items. inputChanged keeps the viewer's new input as a
 * list, and getElements returns it as an array.
 */
package de.vw.exam.client.execution.testrunner.view.provider;

import de.vw.exam.shared.common.executionfile.model.MetaDataItemType;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for meta data list.
 */
public class MetaDataContentProvider implements IStructuredContentProvider {

    /** MetaData list. */
    private List<MetaDataItemType> metaDataList = null;

    /**
     * {@inheritDoc}
     */
    public Object[] getElements(Object inputElement) {
        // Returns the stored list and ignores the argument; it fails if called while no input has
        // been set.
        return metaDataList.toArray();
    }

    /**
     * {@inheritDoc}
     */
    public void dispose() {
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // The unchecked cast requires the viewer's input to be a List of MetaDataItemType.
        metaDataList = (List<MetaDataItemType>) newInput;
    }
}
