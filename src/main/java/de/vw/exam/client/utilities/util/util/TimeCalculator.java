/*
 * Converts between second counts and "dd:HH:mm:ss" texts: toSeconds parses, formatDuration prints,
 * and getDuration and multiplyTimes combine the two. Absolute points in time use a separate
 * date-time pattern. A negative count from toSeconds marks an unknown or unreadable duration,
 * which multiplyTimes passes through untouched.
 */
package de.vw.exam.client.utilities.util.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time and duration texts of the test run. Durations are written "dd:HH:mm:ss" (days, hours,
 * minutes, seconds, two digits each), as the expected times of the execution file.
 */
public final class TimeCalculator {

    private TimeCalculator() {
    }

    /**
     * @param start the start
     * @param end the end
     * @return the time between them, "dd:HH:mm:ss"
     */
    public static String getDuration(final Date start, final Date end) {
        // Dividing milliseconds by 1000 drops the fraction: 1999 ms counts as 1 second.
        return formatDuration((end.getTime() - start.getTime()) / 1000);
    }

    /**
     * @param d a point in time
     * @return it as "yyyy-MM-dd HH:mm:ss"
     */
    public static String getTimeString(final Date d) {
        // A new SimpleDateFormat is made per call, in the JVM's default time zone; instances of
        // that class are not thread-safe to share.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d); //$NON-NLS-1$
    }

    /**
     * @param duration a duration "dd:HH:mm:ss"
     * @param n a factor
     * @return the duration times n, "dd:HH:mm:ss"; a text that is no such duration (e.g. the
     *         unknown time "--:--:--:--") is returned unchanged
     */
    public static String multiplyTimes(final String duration, final int n) {
        final long seconds = toSeconds(duration);
        return seconds < 0 ? duration : formatDuration(seconds * n);
    }

    /**
     * @param duration a duration "dd:HH:mm:ss", or null
     * @return its seconds; -1 for null, the unknown time "--:--:--:--" or any other text that is no
     *         such duration
     */
    public static long toSeconds(final String duration) {
        if (duration == null) {
            return -1;
        }
        final String[] parts = duration.split(":"); //$NON-NLS-1$
        if (parts.length != 4) {
            return -1;
        }
        long seconds = 0;
        final int[] factors = {24, 60, 60, 1};
        try {
            for (int i = 0; i < parts.length; i++) {
                // Each step adds the next field and scales the sum to the next smaller unit. For
                // "01:02:03:04" the steps are (0+1)*24=24, (24+2)*60=1560, (1560+3)*60=93780 and
                // (93780+4)*1=93784 seconds. trim allows spaces around fields, and "--" fails
                // parseLong, giving -1.
                seconds = (seconds + Long.parseLong(parts[i].trim())) * factors[i];
            }
        } catch (final NumberFormatException e) {
            return -1;
        }
        return seconds;
    }

    /**
     * @param seconds a duration in seconds
     * @return it as "dd:HH:mm:ss"
     */
    public static String formatDuration(final long seconds) {
        // 93784 gives 93784/86400=1 day, 93784/3600%24=2 hours, 93784/60%60=3 minutes and
        // 93784%60=4 seconds, so "01:02:03:04". %02d pads to two digits but does not cut, so 100
        // days print as three.
        return String.format("%02d:%02d:%02d:%02d", seconds / 86400, seconds / 3600 % 24, //$NON-NLS-1$
                seconds / 60 % 60, seconds % 60);
    }
}
