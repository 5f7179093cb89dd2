/*
 * Null-tolerant string helpers: null counts as empty, can be replaced by "", and passes through
 * length limiting unchanged.
 */
package de.vw.exam.shared.common.util;

/**
 * Small string helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * @param s a string or null
     * @return true for null and ""
     */
    public static boolean isEmpty(final String s) {
        return s == null || s.isEmpty();
    }

    /**
     * @param s a string or null
     * @return s, or "" for null
     */
    public static String nonNull(final String s) {
        return s == null ? "" : s;
    }

    /**
     * @param s a string or null
     * @param maxLength the longest result
     * @return s cut to at most maxLength characters; null stays null
     */
    public static String limitLength(final String s, final int maxLength) {
        // Cuts with substring, so "abcdef" with 3 gives "abc"; a negative maxLength throws for any
        // non-null string.
        return s == null || s.length() <= maxLength ? s : s.substring(0, maxLength);
    }
}
