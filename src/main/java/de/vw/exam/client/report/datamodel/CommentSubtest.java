/*
 * A subtest kind whose item keys are fixed to the single key comment:, so callers pass only the
 * values and the base class receives keys and values together.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;

import java.util.Arrays;
import java.util.List;

/**
 * A subtest holding one comment.
 */
public class CommentSubtest extends Subtest {

    /**
     * Shared by every instance; the values list given to the constructor is matched to this key
     * list by position, so its first entry is the comment.
     */
    private static final List<String> LABELS = Arrays.asList("comment:"); //$NON-NLS-1$

    /**
     * For Hibernate.
     */
    protected CommentSubtest() {
    }

    /**
     * @param name the name
     * @param valuation the valuation
     * @param time the start time in milliseconds
     * @param test the test it belongs to
     * @param description the description, may be null
     * @param values the item values, in the order of the item keys comment:
     */
    public CommentSubtest(final String name, final ValuationEnum valuation, final Long time, final Test test,
        final String description, final List<String> values) {
        super(name, valuation, time, test, description, LABELS, values);
    }
}
