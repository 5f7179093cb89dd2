/*
 * Sends test-group report calls on to a set of delegate group targets, in the same way the
 * test-case composite does for tests. The lifecycle calls initGroup, closeGroup, repeatGroup and
 * dispose catch each delegate's RuntimeException and pass it to error. addGroup, addTest and
 * addAdminTest instead ask every delegate for a child and wrap the children, in delegate order, in
 * a new composite that shares this one's report target and logger.
 */
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.utilities.util.log.Logger;

import java.util.Date;

public class MultiTestGroupReportTarget extends AbstractContainedReportTarget implements ITestGroupReportTarget {
	private ITestGroupReportTarget[] testGroupReportTargets;
	public MultiTestGroupReportTarget(final IReportTarget reportTarget, final Logger logger, final ITestGroupReportTarget... delegates) {
		super(reportTarget, logger);
		testGroupReportTargets = delegates;
		if (delegates == null) {
			testGroupReportTargets = new ITestGroupReportTarget[0];
		}
	}

	@Override
	public void initGroup(final String name, final String id, final String description, final Date startTime) {
		for (final ITestGroupReportTarget target : testGroupReportTargets) {
			try {
				target.initGroup(name, id, description, startTime);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void closeGroup(final String duration) {
		for (final ITestGroupReportTarget target : testGroupReportTargets) {
			try {
				target.closeGroup(duration);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public MultiTestGroupReportTarget addGroup() {
		final ITestGroupReportTarget[] newArray = new ITestGroupReportTarget[testGroupReportTargets.length];
		int newIndex = 0;
		for (final ITestGroupReportTarget target : testGroupReportTargets) {
			// There is no try block here. If any delegate throws, the exception escapes and no
			// child composite is returned, so entry i of a returned array always comes from
			// delegate i.
			newArray[newIndex++] = target.addGroup();
		}
		return new MultiTestGroupReportTarget(reportTarget, log, newArray);
	}

	@Override
	public MultiTestCaseReportTarget addTest() {
		final ITestCaseReportTarget[] newArray = new ITestCaseReportTarget[testGroupReportTargets.length];
		int newIndex = 0;
		for (final ITestGroupReportTarget target : testGroupReportTargets) {
			newArray[newIndex++] = target.addTest();
		}
		return new MultiTestCaseReportTarget(reportTarget, log, newArray);
	}

	@Override
	public MultiTestCaseReportTarget addAdminTest() {
		final ITestCaseReportTarget[] newArray = new ITestCaseReportTarget[testGroupReportTargets.length];
		int newIndex = 0;
		for (final ITestGroupReportTarget target : testGroupReportTargets) {
			newArray[newIndex++] = target.addAdminTest();
		}
		return new MultiTestCaseReportTarget(reportTarget, log, newArray);
	}

	@Override
	public MultiTestGroupReportTarget repeatGroup() {
		for (int i = 0; i < testGroupReportTargets.length; i++) {
			ITestGroupReportTarget target = testGroupReportTargets[i];
			try {
				// target is reassigned only if repeatGroup returns, so on a throw error gets the
				// original delegate and slot i keeps it.
				target = target.repeatGroup();
				testGroupReportTargets[i] = target;
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
		return this;
	}

	@Override
	public void dispose() {
		for (final ITestGroupReportTarget target : testGroupReportTargets) {
			try {
				target.dispose();
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}
}
