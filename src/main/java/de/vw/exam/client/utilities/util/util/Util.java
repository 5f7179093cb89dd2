/*
 * Null-or-empty check for strings.
 */
package de.vw.exam.client.utilities.util.util;

/**
 * General helpers.
 */
public final class Util {

    private Util() {
    }

    /**
     * @param s a string or null
     * @return true for null and ""
     */
    public static boolean isEmpty(final String s) {
        return s == null || s.isEmpty();
    }
}
