/*
 * Escapes the five HTML-special characters through a switch shared in appendEscaped.
 * stringToHTMLString also turns every non-ASCII code point into a decimal character reference and
 * maps null to "".
 */
package de.vw.exam.client.utilities.util.util;

/**
 * Escaping of text for HTML pages.
 */
public final class HtmlUtil {

    private HtmlUtil() {
    }

    /**
     * @param s plain text
     * @return the text with &amp;, &lt;, &gt;, &quot; and ' escaped
     */
    public static String escapeHtmlCharacters(final String s) {
        // The extra 16 only sizes the builder so a few entities fit before it grows.
        final StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            appendEscaped(sb, s.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Like {@link #escapeHtmlCharacters(String)}, and characters outside ASCII become numeric
     * character references, so the result shows right in a page of any encoding.
     * @param s plain text, or null
     * @return the HTML text; "" for null
     */
    public static String stringToHTMLString(final String s) {
        if (s == null) {
            return ""; //$NON-NLS-1$
        }
        final StringBuilder sb = new StringBuilder(s.length() + 16);
        // Iterating code points rather than chars keeps a character outside the Basic Multilingual
        // Plane whole: U+1F600 becomes the single reference "&#128512;" instead of two references
        // for its surrogates. Example: "é" gives "&#233;".
        s.codePoints().forEach(c -> {
            if (c > 127) {
                sb.append("&#").append(c).append(';'); //$NON-NLS-1$
            } else {
                // c is at most 127 here, so the cast to char loses nothing.
                appendEscaped(sb, (char) c);
            }
        });
        return sb.toString();
    }

    private static void appendEscaped(final StringBuilder sb, final char c) {
        switch (c) {
        case '&':
            sb.append("&amp;"); //$NON-NLS-1$
            break;
        case '<':
            sb.append("&lt;"); //$NON-NLS-1$
            break;
        case '>':
            sb.append("&gt;"); //$NON-NLS-1$
            break;
        case '"':
            sb.append("&quot;"); //$NON-NLS-1$
            break;
        case '\'':
            // The numeric reference works in HTML 4 as well, where &apos; is not defined.
            sb.append("&#39;"); //$NON-NLS-1$
            break;
        default:
            sb.append(c);
            break;
        }
    }
}
