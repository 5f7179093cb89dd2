/*
 * A subtest kind whose item keys are supplied by the caller, unlike the other subtest kinds, which
 * pass a constant key list.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;

import java.util.List;

/**
 * A subtest with free key/value items.
 */
public class FreeSubtest extends Subtest {

    /**
     * For Hibernate.
     */
    protected FreeSubtest() {
    }

    /**
     * @param name the name
     * @param valuation the valuation
     * @param time the start time in milliseconds
     * @param test the test it belongs to
     * @param description the description, may be null
     * @param labels the item keys
     * @param values the item values
     */
    public FreeSubtest(final String name, final ValuationEnum valuation, final Long time, final Test test,
        final String description, final List<String> labels, final List<String> values) {
        // Keys and values go to the base class as given, so the caller must give them in matching
        // order, as the fixed-key subtests document for their values.
        super(name, valuation, time, test, description, labels, values);
    }
}
