/*
 * Maps each level to a fixed number and back, and decides filtering by comparing those numbers.
 * The declared values must therefore keep rising with severity.
 */
package de.vw.exam.client.execution.testrunner.api.enumeration;

/**
 * Log levels of the test run logging, from the least to the most severe. The int values are the
 * digits the pRunner writes in front of each console line (1 = INTERNAL ... 5 = ERROR) and the
 * numbers exchanged with it over XML-RPC. A configured level lets through every message of the
 * same or a more severe level; OFF lets through nothing.
 */
public enum LogLevelEnum {

    /**
     * EXECUTION (6) lies above ERROR, so a configured ERROR level still lets EXECUTION messages
     * through. OFF (7) is the highest value, and filtering stops everything only because no
     * message is logged at OFF.
     */
    INTERNAL(1), DEBUG(2), INFO(3), WARNING(4), ERROR(5), EXECUTION(6), OFF(7);

    private final int value;

    LogLevelEnum(final int value) {
        this.value = value;
    }

    /**
     * @return the number of this level
     */
    public Integer toInt() {
        return this.value;
    }

    /**
     * Inverse of {@link #toInt()}.
     * @param i the number of a level
     * @return the level, or null for any other number
     */
    public static LogLevelEnum fromInt(final Integer i) {
        for (final LogLevelEnum level : values()) {
            // The comparison unboxes i, so a null argument throws NullPointerException instead of
            // returning null.
            if (level.value == i) {
                return level;
            }
        }
        return null;
    }

    /**
     * @return the names of all levels in declaration order, so that a combo filled with them can
     *         be selected by {@link #ordinal()}
     */
    public static String[] getValues() {
        final LogLevelEnum[] levels = values();
        final String[] names = new String[levels.length];
        for (int i = 0; i < levels.length; i++) {
            names[i] = levels[i].name();
        }
        return names;
    }

    /**
     * Tells whether a message of the given level passes this configured level.
     * @param logLevel level of the message
     * @return true if the message is as severe as this level or more; false for every message
     *         when this is OFF (no message has that level)
     */
    public boolean includesLogLevel(final LogLevelEnum logLevel) {
        // Example: a configured WARNING (4) passes ERROR (5) and WARNING (4) but not INFO (3).
        return logLevel.value >= this.value;
    }
}
