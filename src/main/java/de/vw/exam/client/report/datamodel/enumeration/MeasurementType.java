/*
 * Lists the kinds of measurement file and looks them up by name regardless of case.
 */
package de.vw.exam.client.report.datamodel.enumeration;

/**
 * Kind of a measurement file stored in the report.
 */
public enum MeasurementType {
    MDF4, UNKNOWN;

    /**
     * @param name a type name in any case
     * @return the type, or null if the name is none
     */
    public static MeasurementType valueOfIgnoreCase(final String name) {
        // A linear scan over the constants: "mdf4" yields MDF4, while null or "xyz" match nothing
        // and give null, not UNKNOWN.
        for (final MeasurementType t : values()) {
            if (t.name().equalsIgnoreCase(name)) {
                return t;
            }
        }
        return null;
    }
}
