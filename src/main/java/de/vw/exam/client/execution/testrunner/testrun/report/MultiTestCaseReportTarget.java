/*
 * Sends each test-case report call on to a fixed set of delegate test-case targets, so one call
 * reaches every report backend. Every forwarding method walks the delegate array in order and
 * wraps each delegate call in its own try block. A RuntimeException from one delegate goes to the
 * inherited error method and the loop moves on, so later delegates still get the call. The
 * attachment and measurement methods also gather each delegate's FutureBoolean and pass that list,
 * the file name and the delete flag to the inherited deleteLater, whose result they return.
 * repeatTest swaps delegates in place, so this same instance keeps serving the repeated test.
 */
package de.vw.exam.client.execution.testrunner.testrun.report;

import de.vw.exam.client.utilities.util.log.Logger;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.util.FutureBoolean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MultiTestCaseReportTarget extends AbstractContainedReportTarget implements ITestCaseReportTarget {
	/**
	 * Delegates in call order; never null after construction. The array passed in is stored as is,
	 * so a caller handing over an explicit array shares it with this object, and repeatTest writes
	 * into it.
	 */
	private ITestCaseReportTarget[] testCaseReportTargets;
	public MultiTestCaseReportTarget(final IReportTarget reportTarget, final Logger logger, final ITestCaseReportTarget... delegates) {
		super(reportTarget, logger);
		testCaseReportTargets = delegates;
		// An explicit null array is replaced by an empty one, so every loop below runs zero times
		// instead of throwing; calling with no delegates at all already yields an empty array from
		// the varargs.
		if (delegates == null) {
			testCaseReportTargets = new ITestCaseReportTarget[0];
		}
	}

	@Override
	public void initTest(final TestCaseType testCase, final String id, final Date startTime) {
		// Each delegate gets its own try block: if delegate A of [A, B] throws, error receives A
		// and its exception, and B is still initialized. Only RuntimeException is caught, so an
		// Error propagates and the remaining delegates are skipped.
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				target.initTest(testCase, id, startTime);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void closeTest(final String duration, final Date endTime, final String logfile) {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				target.closeTest(duration, endTime, logfile);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public MultiTestCaseReportTarget repeatTest() {
		int newIndex = 0;
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				// Each slot is replaced by what its own delegate's repeatTest returns. The index
				// is evaluated and incremented before the right-hand call runs, so a throwing
				// delegate keeps its old slot and later results still land in their own slots. For
				// example, [A, B, C] with B throwing becomes [A2, B, C2].
				testCaseReportTargets[newIndex++] = target.repeatTest();
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
		// Returns this rather than a new composite, so callers that hold this reference see the
		// replaced delegates.
		return this;
	}

	@Override
	public void createSubtest(final String label, final String valuation, final Date startTime, final String threadId, final String subtestType) {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				target.createSubtest(label, valuation, startTime, threadId, subtestType);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void addSubTestItem(final String label, final String value, final String threadId) {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				target.addSubTestItem(label, value, threadId);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void setSubTestValuation(final String valuation, final String threadId) {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				target.setSubTestValuation(valuation, threadId);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public FutureBoolean appendAttachment(final String filename, final String description, final boolean deleteFile, final String uuid) {
		// Sized for one future per delegate. A delegate that throws adds nothing, so with three
		// delegates and one failure the list holds two futures.
		final List<FutureBoolean> mayDelete = new ArrayList<FutureBoolean>(testCaseReportTargets.length);
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				mayDelete.add(target.appendAttachment(filename, description, deleteFile, uuid));
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}

		// deleteLater receives only the futures from delegates that did not throw, plus the file
		// name and the caller's deleteFile flag; each delegate was also given deleteFile directly.
		return deleteLater(filename, mayDelete, deleteFile);
	}

	@Override
	public FutureBoolean appendSubTestAttachment(final String filename, final String description, final boolean deleteFile, final String threadId,
			final String uuid) {
		final List<FutureBoolean> mayDelete = new ArrayList<FutureBoolean>(testCaseReportTargets.length);
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				mayDelete.add(target.appendSubTestAttachment(filename, description, deleteFile, threadId, uuid));
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}

		// Same hand-off to deleteLater as appendAttachment; threadId and uuid reach only the
		// delegates.
		return deleteLater(filename, mayDelete, deleteFile);
	}

	@Override
	public void appendMeasureData(final String filename, final String description) {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				target.appendMeasureData(filename, description);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void setVisibleForReport(final String filename, final String measureview) {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				target.setVisibleForReport(filename, measureview);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void setMainCursor(final String filename, final String measureview, final String state, final String x, final String signal) {
		// All cursor values, x included, pass through as strings. Nothing is parsed or
		// range-checked here, so any checking is left to each delegate.
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				target.setMainCursor(filename, measureview, state, x, signal);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void setTraceCursor(final String filename, final String measureview, final String state, final String x, final String signal) {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				target.setTraceCursor(filename, measureview, state, x, signal);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void setSignalState(final String filename, final String measureview, final String signal, final String state) {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				target.setSignalState(filename, measureview, signal, state);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void setAllSignalState(final String filename, final String measureview, final String state) {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				target.setAllSignalState(filename, measureview, state);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void setSignalSystem(final String filename, final String measureview, final String signal, final String system) {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				target.setSignalSystem(filename, measureview, signal, system);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void setSystemRange(final String filename, final String measureview, final String system, final String min, final String max) {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				target.setSystemRange(filename, measureview, system, min, max);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void addStep(final Integer repetition, final String sequenceName, final String sequenceDescription, final String parameterName, final String parameterDescription) {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				target.addStep(repetition, sequenceName, sequenceDescription, parameterName, parameterDescription);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void dispose() {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				// A delegate whose dispose throws does not stop the others from being disposed;
				// each is tried once, in array order.
				target.dispose();
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void setTestValuation(final String valuation) {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				target.setTestValuation(valuation);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void setTestComment(final String comment) {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				target.setTestComment(comment);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void addSignalData(final String filename, final String signalName, final String data) {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				target.addSignalData(filename, signalName, data);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void addMetaDataItem(final String label, final String value, final String[] category) {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				// The same category array reference goes to every delegate in turn, so a change
				// one delegate makes to it is seen by the delegates after it.
				target.addMetaDataItem(label, value, category);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void overwriteMetaDataItem(final String label, final String value, final String[] category) {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				target.overwriteMetaDataItem(label, value, category);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void addError(final String name, final String description, final Date time) {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				target.addError(name, description, time);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void addMeasureView(final String filename, final String measureview) {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				target.addMeasureView(filename, measureview);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void setSystemsMode(final String filename, final String measureview, final int mode) {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				target.setSystemsMode(filename, measureview, mode);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void showLegend(final String filename, final String measureview) {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				target.showLegend(filename, measureview);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void addTestCase(final String name, final String description, final String valuation, final String testcaseid, final String testcomment, final Date time,
			final Object[][] metadata) {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				// metadata is shared the same way: each delegate gets the same two-dimensional
				// array reference, not a copy.
				target.addTestCase(name, description, valuation, testcaseid, testcomment, time, metadata);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void unregisterThread(final String threadID) {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				target.unregisterThread(threadID);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void initAnalysis(final String uuid, final TestCaseType testCase, final String id, final Date startTime) {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				target.initAnalysis(uuid, testCase, id, startTime);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void closeAnalysis(final String duration, final Date endTime, final String logfile) {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				target.closeAnalysis(duration, endTime, logfile);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public FutureBoolean appendMeasurement(final String name, final String filename, final String description, final String type, final boolean deleteFile) {
		final List<FutureBoolean> mayDelete = new ArrayList<FutureBoolean>(testCaseReportTargets.length);
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				mayDelete.add(target.appendMeasurement(name, filename, description, type, deleteFile));
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
		// The file handed to deleteLater is filename, not name; name only reaches the delegates.
		return deleteLater(filename, mayDelete, deleteFile);
	}

	@Override
	public void addMeasurementMetadata(final String name, final String label, final String value, final String... category) {
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				// category, although a varargs parameter, is forwarded as the same array instead
				// of being spread into new arguments.
				target.addMeasurementMetadata(name, label, value, category);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}

	@Override
	public void appendPlaceholderMeasurement(final String name, final String description) {
		// Unlike appendMeasurement, no futures are collected and nothing is passed to deleteLater,
		// since no file is involved.
		for (final ITestCaseReportTarget target : testCaseReportTargets) {
			try {
				target.appendPlaceholderMeasurement(name, description);
			} catch (final RuntimeException e) {
				error(target, e);
			}
		}
	}
}
