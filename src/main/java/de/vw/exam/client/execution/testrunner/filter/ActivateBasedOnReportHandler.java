/*
 * Command handler that filters the loaded exchange data against reports. It reads the exchange
 * data from the parser singleton and opens ReportFilterDialog on the active shell. It then turns
 * each suite's chosen settings into an ITestSuiteFilter through TestSuiteFilterFactory and passes
 * the resulting map to ApplyFilterJob, which runs in the background.
 */
package de.vw.exam.client.execution.testrunner.filter;

import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.filter.ui.ReportFilterDialog;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.handlers.HandlerUtil;

public class ActivateBasedOnReportHandler extends AbstractHandler {

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        final ExamExchangeDataType data = EXAMExchangeFileParser.getInstance().getExchangeData();
        // Without loaded exchange data there is nothing to filter, so the command fails with an
        // ExecutionException instead of opening the dialog.
        if (data == null) {
            throw new ExecutionException("No execution data loaded");
        }

        final ReportFilterDialog dlg = new ReportFilterDialog(HandlerUtil.getActiveShellChecked(event), data);
        int result = dlg.open();
        // Cancelling the dialog changes nothing; filters are built and scheduled only on OK.
        if (result == Window.OK) {
            final Map<TestSuiteType, IReportFilterSettings> filterSettings = dlg.getFilterSettings();
            final Map<TestSuiteType, ITestSuiteFilter> filters = new HashMap<>();
            for (final TestSuiteType ts : filterSettings.keySet()) {
                final ITestSuiteFilter filter = TestSuiteFilterFactory.createFilter(filterSettings.get(ts));
                filters.put(ts, filter);
            }

            // setUser(true) marks the job as user-initiated, so its progress is shown to the user,
            // while the filtering itself runs outside the handler.
            ApplyFilterJob job = new ApplyFilterJob(filters);
            job.setUser(true);
            job.schedule();
        }
        return null;
    }

}
