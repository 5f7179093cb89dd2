/*
 * Works out how long a report ran. It takes the latest end among the report's groups and their
 * tests, where each end is that element's start plus its parsed execution time, and then formats
 * the span from the report's start to that end with TimeCalculator.
 */
package de.vw.exam.client.report.datamodel.util;

import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.utilities.util.util.TimeCalculator;

import java.util.Date;

/**
 * Statistics of a report.
 */
public final class StatisticsUtil {

    private StatisticsUtil() {
    }

    /**
     * The duration runs from the report's start to the latest end of its groups and tests (start
     * plus execution time "dd:HH:mm:ss"; the start alone where the execution time is unknown).
     *
     * @param report a report bound to an open session
     * @return the duration as "dd:HH:mm:ss"
     */
    public static String getReportDuration(final Report report) {
        final Date start = report.getTime();
        // Because the search starts at the report's own start, the end is never earlier than the
        // start, and a report without groups ends where it starts.
        long end = start.getTime();
        for (final Grp grp : report.getGrps()) {
            end = Math.max(end, getEnd(grp.getTime(), grp.getExecutionTime()));
            for (final Test test : grp.getTests()) {
                end = Math.max(end, getEnd(test.getTime(), test.getExecutionTime()));
            }
        }
        return TimeCalculator.getDuration(start, new Date(end));
    }

    private static long getEnd(final Date time, final String duration) {
        if (time == null) {
            // An element without a start returns 0, the epoch, so the Math.max in the caller
            // passes over it for any report that started later.
            return 0;
        }
        final long seconds = TimeCalculator.toSeconds(duration);
        // A negative second count is clamped to 0, so an element never ends before its own start.
        // For example, a start of 10:00:00 with 90 seconds gives an end 90000 ms later.
        return time.getTime() + Math.max(0, seconds) * 1000;
    }
}
