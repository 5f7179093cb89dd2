/*
 * A subtest kind with five fixed item keys, so callers pass just the values and the base class
 * gets both lists.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;

import java.util.Arrays;
import java.util.List;

/**
 * A subtest comparing an actual with a rated value.
 */
public class NewSubtest extends Subtest {

    /**
     * The constructor's values are matched to these keys by position: the second value belongs to
     * actual-value: and the third to rated-value:, so a shorter or reordered list shifts every
     * value.
     */
    private static final List<String> LABELS = Arrays.asList("label:", "actual-value:", "rated-value:", "dimension:", "comment:"); //$NON-NLS-1$

    /**
     * For Hibernate.
     */
    protected NewSubtest() {
    }

    /**
     * @param name the name
     * @param valuation the valuation
     * @param time the start time in milliseconds
     * @param test the test it belongs to
     * @param description the description, may be null
     * @param values the item values, in the order of the item keys label:, actual-value:, rated-value:, dimension:, comment:
     */
    public NewSubtest(final String name, final ValuationEnum valuation, final Long time, final Test test,
        final String description, final List<String> values) {
        super(name, valuation, time, test, description, LABELS, values);
    }
}
