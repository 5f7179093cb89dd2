package de.vw.exam.client.execution.testrunner.testrun.logging;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This object is used to synchronize different threads which want to write some
 * information to the testrun logfile.
 */

public class TestrunLoggingSynchronizer {

    /** Current number of reservation. */
    private AtomicInteger count;

    /**
     * Constructor. Sets counter
     */
    public TestrunLoggingSynchronizer() {
        // The counter starts at 0, meaning no reservation is active.
        count = new AtomicInteger(0);

    }

    /**
     * Increase the counter.
     */
    public void enter() {
        // Each enter must be paired with one exit; the atomic counter keeps concurrent updates
        // consistent.
        count.incrementAndGet();
    }

    /**
     * Decrease the counter.
     */
    public void exit() {
        count.decrementAndGet();
    }

    /**
     * The object is active if the counter is bigger than 0.
     * @return active
     */

    public boolean isActive() {
        // Active while at least one reservation is outstanding. A count of zero or below is
        // inactive.
        if (count.get() > 0) {
            return true;
        }

        return false;
    }
}
