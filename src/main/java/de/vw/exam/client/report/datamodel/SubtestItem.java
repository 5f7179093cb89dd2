/*
 * Holds one key/value pair of a subtest, created by the Subtest constructor from a label and the
 * value at the same index.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;

/**
 * One key/value item of a subtest.
 */
public class SubtestItem extends ReportModelEntity {

    private String key;
    private String value;

    /**
     * For Hibernate.
     */
    protected SubtestItem() {
    }

    /**
     * @param key the key
     * @param value the value
     */
    public SubtestItem(final String key, final String value) {
        // Neither argument is checked, so either may be null.
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }
}
