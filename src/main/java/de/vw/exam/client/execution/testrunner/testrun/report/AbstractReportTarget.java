/*
 * Gives report targets a logger, plus no-op or null defaults for file deletion, the report path
 * and metadata, so subclasses override only what they support. The error and warn helpers forward
 * to the instance logger. The static LOGGER is a separate logger for static helpers that have no
 * instance.
 */
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.log.Logger;
import de.vw.exam.shared.common.util.FutureBoolean;

import java.util.List;

/**
 * Base of all report targets: logging and the defaults of targets that keep no files, report path
 * or metadata of their own.
 */
public abstract class AbstractReportTarget implements ITarget {

    /** Logger for static helpers of the report targets. */
    protected static final Logger LOGGER = Log.logger(AbstractReportTarget.class);

    /** Logger of this target. */
    protected final Logger log;

    /**
     * Logs under the name of the concrete target class.
     */
    protected AbstractReportTarget() {
        this.log = Log.logger(this);
    }

    /**
     * @param logger the logger to use
     */
    protected AbstractReportTarget(final Logger logger) {
        // The logger is stored unchecked, and every helper calls it directly.
        this.log = logger;
    }

    @Override
    public String getTargetDescription() {
        // Uses the runtime class, so each subclass gets its own name without overriding; an
        // anonymous subclass gives an empty simple name.
        return getClass().getSimpleName();
    }

    /**
     * Asks to delete a file once the conditions allow it. This target keeps the file.
     *
     * @param filePath the file
     * @param mayDelete the conditions
     * @param deleteFile whether the file is to be deleted at all
     * @return {@link ITarget#DO_NOT_DELETE}
     */
    public FutureBoolean deleteLater(final String filePath, final List<FutureBoolean> mayDelete,
        final boolean deleteFile) {
        // The arguments are ignored: the shared DO_NOT_DELETE constant is returned whatever the
        // conditions and deleteFile say.
        return DO_NOT_DELETE;
    }

    /**
     * @return the folder of the report, null for a target without one
     */
    public String getReportPath() {
        // Callers must handle null, because every target that keeps this default returns it.
        return null;
    }

    /**
     * Adds a metadata item below the given categories. A target without metadata ignores it.
     *
     * @param first the label (test case targets) or key (suite targets)
     * @param second the value
     * @param categories the category path
     */
    public void addMetaDataItem(final String first, final String second, final String... categories) {
        // no metadata in this target
    }

    /**
     * @param message the error
     */
    protected void error(final String message) {
        this.log.error(message);
    }

    /**
     * @param message the error
     * @param t its cause, may be null
     */
    protected void error(final String message, final Throwable t) {
        this.log.error(message, t);
    }

    /**
     * Logs the failure of a delegate target.
     *
     * @param target the target, may be null
     * @param e the failure
     */
    protected void error(final ITarget target, final RuntimeException e) {
        // The null check keeps building the message from throwing while a failure is being logged;
        // a null target appears as "null" in the text.
        this.log.error("Error in report target " + (target == null ? null : target.getTargetDescription()), e); //$NON-NLS-1$
    }

    /**
     * @param message the warning
     */
    protected void warn(final String message) {
        this.log.warn(message);
    }

    /**
     * @param message the warning
     * @param t its cause
     */
    protected void warn(final String message, final Throwable t) {
        this.log.warn(message, t);
    }
}
