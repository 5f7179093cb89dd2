package de.vw.exam.client.execution.testrunner.view.provider;

import de.vw.exam.client.execution.executionfile.extension.AnalysisType;
import de.vw.exam.shared.common.executionfile.model.TestAttributeType;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * This decorator adds the analysis name to the view.
 */
public class AnalysisNameDecorator extends LabelProvider implements ILightweightLabelDecorator {

    /**
     * {@inheritDoc}
     */
    public void decorate(Object element, IDecoration decoration) {
        if (element instanceof AnalysisType) {
        	AnalysisType test = (AnalysisType) element;
            String text = getAnalysisName(test);
            // No suffix is added when no attribute is labelled "Analysis Name" or when its value
            // is null.
            if (text != null) {
                // Example: the value X gives the label suffix " - Analysis: X".
                decoration.addSuffix(" - Analysis: " + text);
            }
        }
    }

    /**
     * Returns the analysis name for the given Analysis.
     * @param test the Analysis
     * @return the analysis name, or null if there is none
     */
    private String getAnalysisName (AnalysisType test) {
        // The label must match exactly. The first matching attribute wins and later duplicates are
        // ignored.
        for (TestAttributeType att : test.getTestAttribute()) {
            if ("Analysis Name".equals(att.getLabel())) {
                return att.getValue();
            }
        }
        return null;
    }
}
