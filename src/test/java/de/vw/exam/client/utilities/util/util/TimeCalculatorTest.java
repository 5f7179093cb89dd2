/*
 * Checks TimeCalculator's span formatting and scaling, including the dashed placeholder that both
 * calls pass through unchanged.
 */
package de.vw.exam.client.utilities.util.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * Durations of the run monitor and the reports ("dd:HH:mm:ss").
 */
class TimeCalculatorTest {

    @Test
    void durationsAreDaysHoursMinutesSecondsAndMultiply() {
        final long start = 1_000_000_000_000L;
        // 93,784 s is one day (86,400 s), two hours (7,200 s), three minutes (180 s) and four
        // seconds, giving 01:02:03:04.
        assertEquals("01:02:03:04", TimeCalculator.getDuration(new Date(start), new Date(start + 93_784_000L)));
        // Eight hours and ten seconds times three is 24 h 30 s, and the 24 hours carry into one
        // day.
        assertEquals("01:00:00:30", TimeCalculator.multiplyTimes("00:08:00:10", 3));
        assertEquals("--:--:--:--", TimeCalculator.multiplyTimes("--:--:--:--", 3));
    }
}
