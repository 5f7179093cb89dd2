/*
 * Holds one step result of a test: name, valuation, start time, owning test, and key/value items
 * plus attachments. The constructor builds the items from two parallel lists, pairing entries by
 * index, while the no-argument constructor leaves everything empty for the persistence layer to
 * fill. Getters return the stored collections themselves, so changes made through them alter this
 * subtest.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A step result inside a test: a name, a valuation and a list of key/value items.
 */
public abstract class Subtest extends ReportModelEntity {

    private String name;
    private String description;
    private ValuationEnum valuation;
    private ValuationEnum initialValuation;
    private Date time;
    private Test test;
    /**
     * A list, unlike the other collections here, so items keep the order in which the constructor
     * adds them.
     */
    private List<SubtestItem> subTestItems = new ArrayList<>();
    private Set<Attachment> attachments = new HashSet<>();

    /**
     * For Hibernate.
     */
    protected Subtest() {
    }

    /**
     * Creates a subtest with one item per label/value pair.
     *
     * @param name the name
     * @param valuation the valuation
     * @param time the start time in milliseconds
     * @param test the test it belongs to
     * @param description the description, may be null
     * @param labels the item keys
     * @param values the item values
     */
    protected Subtest(final String name, final ValuationEnum valuation, final Long time, final Test test,
        final String description, final List<String> labels, final List<String> values) {
        this.name = name;
        this.valuation = valuation;
        // time must not be null, since unboxing a null Long throws NullPointerException; the value
        // is milliseconds since the epoch, as java.util.Date expects.
        this.time = new Date(time.longValue());
        this.test = test;
        this.description = description;
        // Pairing stops at the shorter list: three labels and two values give two items and the
        // third label is dropped, and an empty list on either side gives no items.
        for (int i = 0; i < Math.min(labels.size(), values.size()); i++) {
            this.subTestItems.add(new SubtestItem(labels.get(i), values.get(i)));
        }
    }

    public String getName() {
        return this.name;
    }

    public ValuationEnum getValuation() {
        return this.valuation;
    }

    public void setInitialValuation(final ValuationEnum initialValuation) {
        this.initialValuation = initialValuation;
    }

    public Date getTime() {
        return this.time;
    }

    public Test getTest() {
        return this.test;
    }

    public List<SubtestItem> getSubTestItems() {
        return this.subTestItems;
    }

    public Set<Attachment> getAttachments() {
        return this.attachments;
    }
}
