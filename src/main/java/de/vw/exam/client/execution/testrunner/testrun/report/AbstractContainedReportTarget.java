package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.utilities.util.log.Logger;
import de.vw.exam.shared.common.util.FutureBoolean;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * abstract class to encapsulate an {@link IReportTarget}.
 *
 */
public abstract class AbstractContainedReportTarget extends AbstractReportTarget {

    /** directly bound target */
    protected final IReportTarget reportTarget;

    /**
     * Construct with its target
     *
     * @param target
     */
    protected AbstractContainedReportTarget(IReportTarget target) {
        reportTarget = target;
    }

    /**
     * Set target and a logger.
     *
     * @param target
     */
    protected AbstractContainedReportTarget(IReportTarget target, Logger logger) {
        super(logger);
        reportTarget = target;
    }


    /**
     * @return the {@link IReportTarget}
     */
    public IReportTarget getReportTarget() {
        return reportTarget;
    }


    @Override
    public String getTargetDescription() {
        return reportTarget == null ? "no ReportTarget" : reportTarget.getTargetDescription();
    }


    /**
     * Always returns DO_NOT_DELETE. The file is kept if any resolved condition forbids it, deleted
     * now once all conditions are resolved and allow it, and otherwise handed to the bound target
     * with the pending conditions.
     */
    @Override
    public FutureBoolean deleteLater(String filePath, List<FutureBoolean> mayDelete, boolean deleteFile) {
        if (!deleteFile) {
            return DO_NOT_DELETE;
        }

        if (removeDetermined(mayDelete)) {
            return DO_NOT_DELETE;
        }

        if (mayDelete.isEmpty()) {
            deleteFile(filePath);
            return DO_NOT_DELETE;
        }

        reportTarget.addForLaterDelete(filePath, mayDelete);
        return DO_NOT_DELETE;
    }


    /**
     * Prunes mayDelete in place by dropping null entries and those resolved to true, while pending
     * ones stay. Returns true at the first entry resolved to false or failed; entries after it are
     * left unchecked. get is reached only after isDone, so it does not block.
     */
    public static boolean removeDetermined(List<FutureBoolean> mayDelete) {
        for (Iterator<FutureBoolean> it = mayDelete.iterator(); it.hasNext();) {
            Future<Boolean> f = it.next();
            // no action -> drop entry
            if (f == null) {
                it.remove();
                continue;
            }

            // not ready -> keep entry
            if (!f.isDone()) {
                continue;
            }

            // if this file must not be deleted or should throw an exception -> return true
            try {
                if (!f.get()) {
                    return true;
                }
            } catch (ExecutionException | InterruptedException e) {
                return true;
            }

            // boolean got for this file, delete entry of it
            it.remove();
        }

        // this is reached, when no finished entry forbids deletion
        return false;
    }


    public static void deleteFile(String filePath) {
        File temp = new File(filePath);
        // If the file cannot be deleted now, it is deleted when the JVM exits.
        if (!temp.delete()) {
            temp.deleteOnExit();
        }
    }

}
