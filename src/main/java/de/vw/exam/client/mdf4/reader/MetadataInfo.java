/*
 * Immutable holder for one metadata entry, as Mdf4Access builds it from the header comment. It
 * stores its label, its value and the category path it belongs to.
 */
package de.vw.exam.client.mdf4.reader;

/**
 * A label/value pair of the metadata of an MDF file, with the path of categories it sits in.
 */
public class MetadataInfo {

    private final String label;
    private final String value;
    /**
     * The array passed in is kept and returned as it is, so entries built from sibling properties
     * share one path instance.
     */
    private final String[] category;

    /**
     * @param label the label
     * @param value the value
     * @param category the category path, outermost first, never empty
     */
    public MetadataInfo(final String label, final String value, final String[] category) {
        this.label = label;
        this.value = value;
        this.category = category;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return this.label;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return this.value;
    }

    /**
     * @return the category path, outermost first, never empty
     */
    public String[] getCategory() {
        return this.category;
    }
}
