package de.vw.exam.client.execution.testrunner.api.util;

import de.vw.exam.client.execution.codesync.CodeSync;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.rpc.api.project.ProjectHelperExam;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.project.ProjectConfigurationHelper;
import de.vw.exam.client.utilities.util.project.ProjectHelper;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;
import de.vw.exam.shared.common.executionfile.model.TestCampaignType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Helper class to sync code before starting tests.
 * It may be used only at those places, where a code project is necessary for test execution (so,
 * not on remote runner)
 */
public class CodeSynchronizer {

	private CodeSynchronizer() {
		// utility class
	}

	/**
	 * Synchronizes code of the selected test into local workspace.
	 *
	 * @param exchangeData
	 *            The related exchange data.
	 * @param monitor
	 *            The progressMonitor
	 */
	public static void resyncCodeBeforeTestrun(ExamExchangeDataType exchangeData, IProgressMonitor monitor) {
		// check if needed by preference
		IProject project = ProjectHelperExam.getDefaultEXAMProject();
		// Without an open default project there is nothing to sync into, so the test run proceeds
		// without syncing.
		if (project == null || !ProjectHelper.isOpen(project)) {
			// no code repository available
			return;
		}
		String cs = ProjectConfigurationHelper.get(project, "CODESYNCHBEFORETESTRUN");
		// parseBoolean yields false for null or any text other than "true" (case ignored), so
		// syncing happens only when the project setting is explicitly enabled.
		boolean doSync = Boolean.parseBoolean(cs);
		if (!doSync) {
			return;
		}
		
		long start = System.currentTimeMillis();
		try {
			// The same monitor is passed to the incremental sync, which reports its own progress
			// against this task.
			monitor.beginTask("Synchronizing code", 4);
			CodeSync codesync = new CodeSync();

			Collection<String> configUUIDs = getConfigUUIDs(exchangeData);
			// nothing to sync if no configuration is referenced
			if (configUUIDs != null && !configUUIDs.isEmpty()) {
				codesync.doIncrementalCodeSync(ExamServerRepo.INSTANCE.srv(), configUUIDs, monitor);
			}

		} catch (ExamException | IOException e) {
			Log.logger(CodeSynchronizer.class)
			   .error("Code Synchronization finished with errors"
						+ ". Your local code may be corrupt. Code sychronization must be repeated"
						+ " when the problem is solved.", e);
		} finally {
			// Closing the monitor in finally ends the task even when the sync throws.
			monitor.done();
		}
		long end = System.currentTimeMillis();
		// The duration is formatted as a time of day, so the default zone's raw offset is
		// subtracted to cancel the zone shift, e.g. 1500 ms prints as 00:00:01.500.
		String duration = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date(end - start - TimeZone.getDefault().getRawOffset()));
		Log.logger(CodeSynchronizer.class).info("Codesync took " + duration);
	}

	/**
	 * Returns the distinct non-null configuration UUIDs of the campaign's suites, or of the single
	 * suite when no campaign is set. Suites without a UUID are skipped, so the result may be
	 * empty.
	 */
	public static Collection<String> getConfigUUIDs(ExamExchangeDataType exchangeData) {
		Collection<String> uuids = new HashSet<>();
		TestCampaignType campaign = exchangeData.getTestCampaign();
		if (campaign != null) {
			for (TestSuiteType suite : campaign.getTestSuite()) {
				String uuid = suite.getConfigUUID();
				if (uuid != null) uuids.add(uuid);
			}
			// A campaign takes precedence; the exchange data's single test suite is only read when
			// no campaign is present.
			return uuids;
		}

		TestSuiteType suite = exchangeData.getTestSuite();
		String uuid = suite.getConfigUUID();
		if (uuid != null) uuids.add(uuid);
		return uuids;
	}

}
