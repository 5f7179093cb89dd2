/*
 * Extends the workbench labels, which come from the elements' adapters, by appending the valuation
 * of a report, group, test or subtest in brackets. Every other element keeps its label unchanged.
 */
package de.vw.exam.client.report.common.labelprovider;

import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Subtest;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;

import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Workbench labels of report tree elements, with the valuation of reports, groups, tests and
 * subtests appended, e.g. "Suite A [FAIL]".
 */
public class ValuationWorkbenchLabelProvider extends WorkbenchLabelProvider {

    @Override
    protected String decorateText(final String input, final Object element) {
        // Each entity type has its own getValuation, so the value is picked by checking the
        // element's type.
        final ValuationEnum valuation;
        if (element instanceof Report) {
            valuation = ((Report) element).getValuation();
        } else if (element instanceof Grp) {
            valuation = ((Grp) element).getValuation();
        } else if (element instanceof Test) {
            valuation = ((Test) element).getValuation();
        } else if (element instanceof Subtest) {
            valuation = ((Subtest) element).getValuation();
        } else {
            valuation = null;
        }
        // The valuation's string form is used. A null valuation, whether from an unvaluated entity
        // or another element type, leaves the label unchanged.
        return valuation == null ? input : input + " [" + valuation + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
