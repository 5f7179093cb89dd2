/*
 * A fixed pair of start and end dates with a containment test that includes both ends.
 */
package de.vw.exam.shared.common.util;

import java.util.Date;

/**
 * A span of time between a start and an end, both included.
 */
public class TimeSpan {

    private final Date startTime;

    private final Date endTime;

    /**
     * @param startTime the start
     * @param endTime the end
     */
    public TimeSpan(final Date startTime, final Date endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Date getStartTime() {
        return this.startTime;
    }

    public Date getEndTime() {
        return this.endTime;
    }

    /**
     * @param time a point in time
     * @return true if it lies between start and end, both included
     */
    public boolean isContaining(final Date time) {
        // Negating before and after makes both ends count, so a time equal to the start gives
        // true. A null time, start or end throws NullPointerException.
        return !time.before(this.startTime) && !time.after(this.endTime);
    }
}
