/*
 * Eclipse job that runs each suite's filter through FilterController and then refreshes the
 * execution-data view. Progress counts one unit per suite plus one unit for the refresh.
 */
package de.vw.exam.client.execution.testrunner.filter;

import de.vw.exam.client.execution.testrunner.view.exchangefile.ExchangeDataView;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;

/**
 * Job to apply all filters and do necessary post processing steps (such as updating the tree view)
 */
public class ApplyFilterJob extends Job {

    /**
     * Map from each suite to its filter, as passed in by the caller; the job only reads it.
     */
    private Map<TestSuiteType, ITestSuiteFilter> filters;

    public ApplyFilterJob(Map<TestSuiteType, ITestSuiteFilter> filters) {
        super("Apply filters to TestSuites");
        this.filters = filters;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        // The total work is filters.size() + 1; for example, three suites give four units, and the
        // last one is for the view refresh.
        monitor.beginTask("Deactivating TestCases...", filters.size() + 1);

        try {
            final FilterController controller = new FilterController();
            for (TestSuiteType ts : filters.keySet()) {
                monitor.subTask(ts.getName());
                controller.filterTestCases(ts, filters.get(ts));

                monitor.worked(1);
                // Cancellation is checked only between suites, after one suite is fully filtered;
                // the view is still refreshed, so it shows the suites processed so far.
                if (monitor.isCanceled()) {
                    refreshView();
                    return Status.CANCEL_STATUS;
                }
            }

            monitor.subTask("Update Execution Data View");
            refreshView();
            monitor.worked(1);

            return Status.OK_STATUS;
        } finally {
            // done() runs on every exit path, including cancellation and exceptions thrown by a
            // filter.
            monitor.done();
        }
    }

    /**
     * The job does not run on the UI thread, so the view lookup and refresh are posted to the
     * display with asyncExec; if no active view is found, nothing is refreshed.
     */
    private static void refreshView() {
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            final ExchangeDataView exchangeDataView = (ExchangeDataView) RCPTools.findActiveView("view.testrunner.executionData.nonRestricted");
            if (exchangeDataView != null) {
                exchangeDataView.refresh();
            }
        });
    }

}
