/*
 * Lists the valuations in rising severity and looks them up by name regardless of case.
 */
package de.vw.exam.client.report.datamodel.enumeration;

/**
 * Valuation of a report element, from the least to the most severe.
 */
public enum ValuationEnum {
    /**
     * Declaration order fixes the ordinal and compareTo, so FAIL compares greater than PASS;
     * moving a constant changes that order.
     */
    INFO, PASS, OPEN, FAIL, ERROR;

    /**
     * @param name a valuation name in any case
     * @return the valuation, or null if the name is none
     */
    public static ValuationEnum valueOfIgnoreCase(final String name) {
        // "fail" yields FAIL; null or an unknown name matches nothing and gives null.
        for (final ValuationEnum v : values()) {
            if (v.name().equalsIgnoreCase(name)) {
                return v;
            }
        }
        return null;
    }
}
