/*
 * Formats messages with the logger's name in brackets and writes them as Eclipse status objects to
 * the log of the bundle that owns the logger's class, with standard error as fallback. All level
 * methods funnel into one private log method that builds the status. log(IStatus) picks the target
 * on every call, so a logger made before the platform runs still writes to the platform log later.
 */
package de.vw.exam.client.utilities.util.log;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * A named logger writing to the Eclipse log of the bundle it belongs to (the workspace's
 * {@code .metadata/.log}); outside a running platform it writes to standard error.
 */
public class Logger implements Log.Tracer {

    /**
     * Bundle id put into the status when the owning class is not loaded from a bundle.
     */
    private static final String PLUGIN_ID = "de.vw.exam.client.execution.testrunner"; //$NON-NLS-1$

    private final String name;

    private final Bundle bundle;

    /**
     * @param name the name shown with every message
     */
    public Logger(final String name) {
        this(name, Logger.class);
    }

    Logger(final String name, final Class<?> owner) {
        this.name = name;
        // FrameworkUtil.getBundle returns null when the class was not loaded by OSGi; the status
        // bundle id and platformLog both handle that case.
        this.bundle = FrameworkUtil.getBundle(owner);
    }

    public void error(final String msg) {
        log(IStatus.ERROR, msg, null);
    }

    public void error(final String msg, final Throwable t) {
        log(IStatus.ERROR, msg, t);
    }

    public void error(final Throwable t) {
        // The throwable's toString becomes the message text.
        log(IStatus.ERROR, String.valueOf(t), t);
    }

    public void error(final Throwable t, final Object... msgParts) {
        log(IStatus.ERROR, join(msgParts), t);
    }

    public void warn(final String msg) {
        log(IStatus.WARNING, msg, null);
    }

    public void warn(final String msg, final Throwable t) {
        log(IStatus.WARNING, msg, t);
    }

    public void warn(final Throwable t, final Object... msgParts) {
        log(IStatus.WARNING, join(msgParts), t);
    }

    public void info(final String msg) {
        log(IStatus.INFO, msg, null);
    }

    /**
     * Writes a ready status.
     */
    public void log(final IStatus status) {
        final ILog log = platformLog();
        if (log != null) {
            log.log(status);
        } else {
            // Only the status's toString is printed here, not a stack trace.
            System.err.println(status);
        }
    }

    /**
     * Errors are always written.
     */
    @Override
    public boolean isError() {
        return true;
    }

    private void log(final int severity, final String msg, final Throwable t) {
        // Example: name "FileTools" and message "Could not write file x" give the text
        // "[FileTools] Could not write file x".
        log(new Status(severity, this.bundle != null ? this.bundle.getSymbolicName() : PLUGIN_ID,
            "[" + this.name + "] " + msg, t)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private ILog platformLog() {
        // Platform.getLog needs both a bundle and a running platform, so either check failing
        // means standard error.
        return this.bundle != null && Platform.isRunning() ? Platform.getLog(this.bundle) : null;
    }

    private static String join(final Object... parts) {
        final StringBuilder sb = new StringBuilder();
        for (final Object part : parts) {
            // Parts are joined with no separator and null becomes "null", e.g. ("id=", 5) gives
            // "id=5".
            sb.append(part);
        }
        return sb.toString();
    }
}
