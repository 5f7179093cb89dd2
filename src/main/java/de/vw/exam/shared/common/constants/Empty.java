/*
 * Holds a shared zero-length String array so callers need not allocate one.
 */
package de.vw.exam.shared.common.constants;

/**
 * Shared empty values.
 */
public final class Empty {

    /** An empty string array, e.g. for {@code Collection.toArray(T[])}. */
    public static final String[] NO_STRING = new String[0];

    private Empty() {
    }
}
