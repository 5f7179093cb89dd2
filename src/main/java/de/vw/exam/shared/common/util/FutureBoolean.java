/*
 * Wraps a CompletableFuture as a plain Future<Boolean> whose only ways to complete are trigger and
 * cancel, so a producer hands one decision to the threads blocked in get.
 */
package de.vw.exam.shared.common.util;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A boolean that is decided later: pending when created, completed once by {@link #trigger(boolean)}.
 * Waiting threads are released when it completes.
 */
public class FutureBoolean implements Future<Boolean> {

    private final CompletableFuture<Boolean> value = new CompletableFuture<>();

    /**
     * Completes this future; later calls do not change the value.
     * @param b the value
     * @return this
     */
    public FutureBoolean trigger(final boolean b) {
        // complete ignores the value once the future is done, so the first trigger wins:
        // trigger(true) followed by trigger(false) still gives true.
        this.value.complete(b);
        return this;
    }

    @Override
    public boolean cancel(final boolean mayInterruptIfRunning) {
        // Cancelling before any trigger makes get throw CancellationException, and later triggers
        // change nothing.
        return this.value.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return this.value.isCancelled();
    }

    @Override
    public boolean isDone() {
        return this.value.isDone();
    }

    @Override
    public Boolean get() throws InterruptedException, ExecutionException {
        // Blocks until trigger or cancel is called; if neither ever happens, the caller waits
        // forever.
        return this.value.get();
    }

    @Override
    public Boolean get(final long timeout, final TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return this.value.get(timeout, unit);
    }
}
