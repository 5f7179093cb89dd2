/*
 * Pads or truncates text to a fixed column width. formatStringToLength builds a new string by
 * delegating to appendStringToLength, which writes into the caller's builder.
 */
package de.vw.exam.client.execution.testrunner.api.util;

/**
 * Fixed-width text columns of the test run console.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @param s the text
     * @param length the width
     * @return the text cut or padded with spaces to exactly the given width
     */
    public static String formatStringToLength(final String s, final int length) {
        final StringBuilder sb = new StringBuilder(length);
        appendStringToLength(sb, s, length);
        return sb.toString();
    }

    /**
     * Appends the text cut or padded with spaces to exactly the given width.
     * @param sb the target
     * @param s the text
     * @param length the width
     */
    public static void appendStringToLength(final StringBuilder sb, final String s, final int length) {
        // Longer text is cut with no marker: at width 4, "abcdef" gives "abcd" and "ab" gives "ab"
        // followed by two spaces. A null text throws NullPointerException.
        if (s.length() >= length) {
            sb.append(s, 0, length);
        } else {
            sb.append(s);
            for (int i = s.length(); i < length; i++) {
                sb.append(' ');
            }
        }
    }
}
