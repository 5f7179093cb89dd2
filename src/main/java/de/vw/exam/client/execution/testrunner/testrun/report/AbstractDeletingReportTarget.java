/*
 * Collects files whose deletion must wait for pending FutureBoolean results, using a map supplied
 * through setToDeleteLater. That setter must run before addForLaterDelete, which uses the map
 * without a null check.
 */
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.utilities.util.log.Logger;
import de.vw.exam.shared.common.util.FutureBoolean;

import java.util.List;
import java.util.Map;

/**
 * abstract superclass of a report target supporting:
 * <ul>
 * <li>Collecting files for later deletion</li>
 * </ul>
 */
public abstract class AbstractDeletingReportTarget extends AbstractReportTarget implements IReportTarget {

    private Map<String, List<FutureBoolean>> toDeleteLater;


    protected AbstractDeletingReportTarget() {}


    protected AbstractDeletingReportTarget(Logger logger) {
        super(logger);
    }


    @Override
    public IReportTarget setToDeleteLater(Map<String, List<FutureBoolean>> toDeleteLater) {
        this.toDeleteLater = toDeleteLater;
        return this;
    }


    @Override
    public void addForLaterDelete(String filePath, List<FutureBoolean> mayDelete) {
        // When the same path is registered again, the entry is replaced but the earlier conditions
        // are merged into the new list; for example, old [a] and new [b] leave [b, a].
        List<FutureBoolean> old = toDeleteLater.put(filePath, mayDelete);
        if (old != null) {
            mayDelete.addAll(old);
        }
    }

}
