/*
 * One percentage helper that avoids division by zero.
 */
package de.vw.exam.client.utilities.util.util;

/**
 * Small arithmetic helpers.
 */
public final class MathUtil {

    private MathUtil() {
    }

    /**
     * @param total the whole
     * @param part a part of it
     * @return part as percentage of total; 0 when total is 0
     */
    public static double getPercentage(final int total, final int part) {
        // 100.0 makes the arithmetic double, so a part of 2 in a total of 8 gives 25.0 rather than
        // integer 0. A part above total yields more than 100.
        return total == 0 ? 0.0 : part * 100.0 / total;
    }
}
