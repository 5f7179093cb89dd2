/*
 * Fans report calls out to several delegate targets. dispose reaches each delegate in turn, and a
 * runtime failure in one is passed to error without stopping the rest. getNewReport collects one
 * suite report per delegate into a MultiTestSuiteReportTarget that shares this instance and
 * logger.
 */
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.utilities.util.log.Logger;
import de.vw.exam.shared.common.util.FutureBoolean;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MultiReportTarget extends AbstractDeletingReportTarget {
	private IReportTarget[] reportTargets;

	public MultiReportTarget(Logger log,
			Map<String, List<FutureBoolean>> toDeleteLater,
			IReportTarget... delegates) {
		super(log);
		Objects.requireNonNull(delegates);
		// The array is stored as passed, so the caller's array backs the delegate list.
		reportTargets = delegates;
		setToDeleteLater(toDeleteLater);
	}

	@Override
	public void dispose() {
		for (IReportTarget target : reportTargets) {
			try {
				target.dispose();
			} catch (RuntimeException e) {
				this.error(target, e);
			}
		}
	}

	@Override
	public MultiTestSuiteReportTarget getNewReport() {
		// Suite reports keep the delegates' order, index for index.
		ITestSuiteReportTarget[] testSuiteReportTargets = new ITestSuiteReportTarget[reportTargets.length];
		for (int i = 0; i < reportTargets.length; i++) {
			testSuiteReportTargets[i] = reportTargets[i].getNewReport();
		}
		return new MultiTestSuiteReportTarget(this, log, testSuiteReportTargets);
	}

	@Override
	public String getTargetDescription() {
		return "all report targets";
	}

	/**
	 * Returns the number of delegates.
	 */
	public int getDelegates() {
		return reportTargets.length;
	}

}
