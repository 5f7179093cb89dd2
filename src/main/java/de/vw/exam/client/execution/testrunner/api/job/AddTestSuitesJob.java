/*
 * Runs as an Eclipse background job that refills the test campaign held by the shared
 * EXAMExchangeFileParser singleton. It first calls removeTestSuites(false) on that parser. It then
 * adds each entry of the list it was given, in list order. At the end it refreshes the
 * exchange-data view.
 */
package de.vw.exam.client.execution.testrunner.api.job;

import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.view.exchangefile.RefreshExchangeDataView;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import java.io.File;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class AddTestSuitesJob extends Job {

	private final List<Object> testSuites;

	public AddTestSuitesJob(List<Object> list) {
		super("Add TestSuites");
		this.testSuites = list;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Adding TestSuites to TestCampaign...",
				IProgressMonitor.UNKNOWN);

		EXAMExchangeFileParser efp = EXAMExchangeFileParser.getInstance();
		efp.removeTestSuites(false);

		// A String entry is read as a file system path and opened through EFS. A TestSuiteType is
		// added as it is. Entries of any other type are skipped without a message.
		for (Object testSuite : testSuites) {
			try {
				if (testSuite instanceof String) {
					IFileStore exchangefile = EFS.getStore(new File(
							(String) testSuite).toURI());
					efp.addTestSuite(exchangefile);
				} else if (testSuite instanceof TestSuiteType) {
					efp.addTestSuite((TestSuiteType)testSuite);
				}
			} catch (CoreException e) {
				// A failure on one entry is only logged, so the remaining entries are still added
				// and the job still returns OK_STATUS.
				Log.logger(this).error("Can't find ExecutionFile", e); //$NON-NLS-1$
			}
		}

		RefreshExchangeDataView.refresh();

		monitor.done();

		return Status.OK_STATUS;
	}

}
