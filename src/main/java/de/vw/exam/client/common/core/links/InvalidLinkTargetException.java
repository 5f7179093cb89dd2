/*
 * Checked exception carrying only a message, with no cause, for a link whose target element does
 * not exist.
 */
package de.vw.exam.client.common.core.links;

/**
 * A link does not name an existing element.
 */
public class InvalidLinkTargetException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message which link is invalid
     */
    public InvalidLinkTargetException(final String message) {
        super(message);
    }
}
