/*
 * Supplies a structured viewer with test attributes. inputChanged stores the viewer's new input as
 * a list, and getElements returns that list as an array.
 */
package de.vw.exam.client.execution.testrunner.view.provider;

import de.vw.exam.shared.common.executionfile.model.TestAttributeType;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the test attribute list.
 */
public class AttributeContentProvider implements IStructuredContentProvider {

    /** Test attribute list. */
    private List<TestAttributeType> testAttributeList = null;

    /**
     * {@inheritDoc}
     */
    public Object[] getElements(Object inputElement) {
        // The argument is ignored; the list stored by inputChanged is used, so a call while the
        // input is null fails.
        return testAttributeList.toArray();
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
        // This cast is unchecked, so the viewer's input must be a List of TestAttributeType.
        testAttributeList = (List<TestAttributeType>) newInput;
    }
}
