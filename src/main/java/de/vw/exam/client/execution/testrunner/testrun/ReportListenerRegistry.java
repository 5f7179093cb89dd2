package de.vw.exam.client.execution.testrunner.testrun;

import de.vw.exam.client.execution.testrunner.api.testrun.IReportListener;
import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.utilities.util.log.Log;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * This class calls the registered report listeners of the extension point of the test runner.
 */
public class ReportListenerRegistry implements IReportListener {
	/** Singleton instance */
	private static ReportListenerRegistry instance;
	/** Reference list of Report Listeners */
	private Collection<IReportListener> reportListeners;

	/**
	 * Accessor method for the singleton instance
	 * 
	 * @return the singleton instance.
	 */
	public final static ReportListenerRegistry getInstance() {
		// The instance is only stored after the constructor returns, so a failed construction
		// leaves it null and the next call tries again.
		if (instance == null) {
			instance = new ReportListenerRegistry();
		}

		return instance;
	}

	/**
	 * Constructor
	 */
	public ReportListenerRegistry() {
		// The constructor is public, and every instance creates its own listener objects from the
		// extension point.
		final IExtensionRegistry registry = Platform.getExtensionRegistry();
		final IExtensionPoint point = registry
				.getExtensionPoint("de.vw.exam.client.execution.testrunner.reportlistener");
		IConfigurationElement[] configurationElements = point
				.getConfigurationElements();
		reportListeners = new ArrayList<IReportListener>(
				configurationElements.length);
		// Listeners are called in the order the extension registry returns them.
		for (IConfigurationElement configurationElement : configurationElements) {
			try {
				IReportListener reportListener = (IReportListener) configurationElement
						.createExecutableExtension("reportListenerClass");
				reportListeners.add(reportListener);

			} catch (CoreException e) {
				// Any listener that cannot be instantiated aborts the whole registry; no partial
				// list is kept.
				throw new RuntimeException(
						"Error initializing XMLRPC Handler.\nCould not create executable extension.",
						e);
			} catch (ClassCastException e) {
				// Raised when the contributed class does not implement IReportListener.
				throw new RuntimeException(
						"Error initializing ReportListeners.\n"
								+ "Extending plugin does not use a class implementing "
								+ "IReportListener for extension point "
								+ "de.vw.exam.client.execution.testrunner"
								+ ".reportlistener.", e);
			}
		}
	}

	/**
	 * Calls all registered report listeners to perform reportOpened().
	 * 
	 * @param report
	 *            The report that has been opened.
	 */
	@Override
	public void reportOpened(final Report report) {
		// A RuntimeException from one listener is logged and does not stop the remaining
		// listeners. Errors still propagate.
		for (IReportListener reportListener : reportListeners) {
			try {
				reportListener.reportOpened(report);
			} catch (RuntimeException e) {
				// The failure is only logged when the error level is enabled; otherwise it is
				// dropped silently.
				if (Log.tracer(this).isError()) {
					Log.logger(this).error(e, "Error calling");
				}
			}

		}

	}

	/**
	 * Calls all registered report listeners to perform reportClosed().
	 * 
	 * @param report
	 *            The report that has been closed.
	 */
	@Override
	public void reportClosed(final Report report) {
		for (IReportListener reportListener : reportListeners) {
			try {
				reportListener.reportClosed(report);
			} catch (RuntimeException e) {
				if (Log.tracer(this).isError()) {
					Log.logger(this).error(e, "Error calling");
				}
			}

		}
	}

	/**
	 * Calls all registered report listeners to perform groupOpened().
	 * 
	 * @param testgroup
	 *            The test group that has been opened.
	 */
	@Override
	public void groupOpened(final Grp testgroup) {
		for (IReportListener reportListener : reportListeners) {
			try {
				reportListener.groupOpened(testgroup);
			} catch (RuntimeException e) {
				if (Log.tracer(this).isError()) {
					Log.logger(this).error(e, "Error calling");
				}
			}

		}
	}

	/**
	 * Calls all registered report listeners to perform groupClosed().
	 * 
	 * @param testgroup
	 *            The test group that has been closed.
	 */
	@Override
	public void groupClosed(final Grp testgroup) {
		for (IReportListener reportListener : reportListeners) {
			try {
				reportListener.groupClosed(testgroup);
			} catch (RuntimeException e) {
				if (Log.tracer(this).isError()) {
					Log.logger(this).error(e, "Error calling");
				}
			}

		}
	}

	/**
	 * Calls all registered report listeners to perform testOpened().
	 * 
	 * @param test
	 *            The test that has been opened.
	 */
	@Override
	public void testOpened(final Test test) {
		for (IReportListener reportListener : reportListeners) {
			try {
				reportListener.testOpened(test);
			} catch (RuntimeException e) {
				if (Log.tracer(this).isError()) {
					Log.logger(this).error(e, "Error calling");
				}
			}

		}
	}

	/**
	 * Calls all registered report listeners to perform testClosed().
	 * 
	 * @param test
	 *            the test that has been closed.
	 */
	@Override
	public void testClosed(final Test test) {
		for (IReportListener reportListener : reportListeners) {
			try {
				reportListener.testClosed(test);
			} catch (RuntimeException e) {
				if (Log.tracer(this).isError()) {
					Log.logger(this).error(e, "Error calling");
				}
			}

		}
	}

}
