package de.vw.exam.client.execution.testrunner.testrun.job;

import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.api.testrun.IXmlRpcServer;
import de.vw.exam.client.execution.testrunner.api.testrun.data.IRestartListener;
import de.vw.exam.client.execution.testrunner.api.testrun.job.AbstractTestrunJob;
import de.vw.exam.client.execution.testrunner.api.testrun.job.ConsoleReaderJob;
import de.vw.exam.client.execution.testrunner.preferences.Preferences;
import de.vw.exam.client.execution.testrunner.testrun.ISuspendedTestrun;
import de.vw.exam.client.execution.testrunner.testrun.PrunnerProvider;
import de.vw.exam.client.execution.testrunner.testrun.SuspendedExamTestrun;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.utilities.util.file.FileTools;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;
import de.vw.exam.shared.common.gc.util.GeneratorCommonConventions;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.jobs.Job;

/**
 * This Job executes a pRunner and retrieves its console output.
 *
 */
public class TestRunJob extends AbstractTestrunJob implements IRestartListener
{
	/* ************************************************************************
	 * 
	 * Fields
	 * 
	 * ************************************************************************
	 */

	/**
	 * Stores if the runner should be restarted.
	 */
	private boolean restart = true;
	/**
	 * Passed to the SuspendedExamTestrun created in suspend(). It starts as "off" here and can be
	 * changed by subclasses.
	 */
	protected String codeSyncState = "off";

	/* ************************************************************************
	 * 
	 * Constructors
	 * 
	 * ************************************************************************
	 */

	public TestRunJob(final String name, final IXmlRpcServer server, final int campaignRuns, final boolean exit) {
		super(name, server, campaignRuns, exit);
	}

	public TestRunJob(final String name, final IXmlRpcServer server, final int campaignRuns) {
		this(name, server, campaignRuns, false);
	}

	public TestRunJob(final String name, final IXmlRpcServer server) {
		this(name, server, 1, false);
	}

	/* ************************************************************************
	 * 
	 * Methods
	 * 
	 * ************************************************************************
	 */

	/**
	 * {@inheritDoc}
	 */
	public void startRunner() {
		try {
			// Starts the runner again only if restartRunner() was called during the previous run.
			// The flag is cleared before each start, so earlier requests do not count.
			while (this.restart) {
				// Reset restart-flag
				this.restart = false;
				final String pRunnerPath = PrunnerProvider.getPRunnerPath();
				// Always false on this path. startRunner stores it in TestRunData.
				final boolean isDebug = false;
				startRunner(isDebug, pRunnerPath);
				monitorRunner();
			}
		} catch (final Throwable e) {
			// Any Throwable ends the restart loop. After a failure no further runner is started.
			Log.logger(this).warn(" Error starting the Runner:" + "Runner", e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void restartRunner() {
		// Takes effect only after the current pRunner process exits, because the loop checks the
		// flag after monitorRunner() returns.
		this.restart = true;
	}

	protected String startRunner(final boolean isDebug, final String pRunnerPath) throws IOException {
		TestRunData.getInstance().setDebug(isDebug);

		// configure prunner
		String pRunner = Preferences.getPythonPath();
		// An empty preference means python.exe is looked up through PATH.
		if (pRunner.isEmpty()) {
			// if pRunner path is empty, assume, that python is in the $PATH and just use the filename:
			pRunner = "python.exe";
		}
		final String host = Preferences.getServerName();
		final int port = Preferences.getServerPort();
		// Example: with port 8000 and host "localhost" this gives: python.exe<options> -u
		// "<path><PATH_PRUNNER>" -p 8000 -s localhost. Additional options are appended with no
		// separator, so they must be empty or start with a space.
		String command = pRunner + getAdditionalOptions() + " -u \"" + pRunnerPath + ITestRunnerGlobalKeys.PATH_PRUNNER + "\" -p " + port + " -s " + host;

		// Only peeks, so the suite stays queued. The -c argument is added only when a next suite
		// exists.
		final TestSuiteType nextSuite = TestRunData.getInstance().peekNextTestSuite();
		if (nextSuite != null) {
			// append config-argument
			command += " -c \"" + nextSuite.getConfigUUID() + "\"";
		}
	
		// configure sub-process to use the python source encoding:
		final Map<String, String> systemEnvironment = new HashMap<>(System.getenv());
		// ":replace" makes Python substitute characters it cannot encode instead of failing. It
		// uses the same charset the ConsoleReaderJobs decode with.
		systemEnvironment.put("PYTHONIOENCODING", GeneratorCommonConventions.getPythonSourceEncoding() + ":replace");

		// start process:
		this.runner = Runtime.getRuntime().exec(command, convertStringMapToEnvArray(systemEnvironment));
		TestRunData.getInstance().addRestartListener(this);
		return command;
	}

	protected boolean monitorRunner() {
		// Works on a local copy, so a later reassignment of runner does not change which process
		// is read and waited on.
		final Process currentRunner = this.runner;
		if (currentRunner != null) {
			// Closing stdin gives the child end-of-file on input.
			try {
				// close output, since we don't need it
				currentRunner.getOutputStream().close();
			} catch (final IOException e) {
				Log.logger(this).warn(" Can't close output stream to pRunner.", e);
			}

			// attach consoleReader to runner
			final ConsoleReaderJob std = new ConsoleReaderJob(currentRunner.getInputStream(), GeneratorCommonConventions.getPythonSourceEncoding());
			// stderr gets its own reader so that neither pipe fills up and blocks the child while
			// waitFor() is pending.
			final ConsoleReaderJob err = new ConsoleReaderJob(currentRunner.getErrorStream(), GeneratorCommonConventions.getPythonSourceEncoding());

			// create jobs
			std.setPriority(Job.LONG);
			std.setSystem(true);
			err.setPriority(Job.LONG);
			err.setSystem(true);

			// start jobs
			std.schedule();
			err.schedule();

			// wait for prunner to finish before continuing
			try {
				// Blocks until pRunner exits. If interrupted, the stack trace is printed and true
				// is returned without waiting further.
				currentRunner.waitFor();
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
			return true;
		}
		// No process was started.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void suspend() {
		// Create new SuspendedExamTestrun information container...
		final ISuspendedTestrun testrun = new SuspendedExamTestrun(this.codeSyncState);
		// ...and store it
		TestRunData.getInstance().setSuspendedTestrun(testrun);
	}

	/**
	 * @see de.vw.exam.client.execution.testrunner.api.testrun.job.AbstractTestrunJob#setup()
	 */
	@Override
	protected void setup() {
		super.setup();
		FileTools.createSystemTempEntry(ITestRunnerGlobalKeys.TEMP_DIR_NAME);
	}

	/**
	 * Helper method to convert the environment map to a string-array
	 * that can be used in {@link Runtime#exec(String, String[])}.
	 *
	 * @param systemEnvironment the environment variables.
	 * @return the environment variables in the key=value format.
	 */
	protected static String[] convertStringMapToEnvArray(final Map<String, String> systemEnvironment) {
		// One "KEY=VALUE" string per entry, e.g. "PYTHONIOENCODING=<encoding>:replace". The order
		// follows the map's iteration order.
		final String[] systemEnvironmentAsArray = new String[systemEnvironment.size()];
		int i = 0; // counter

		final StringBuilder builder = new StringBuilder();
		for (final Map.Entry<String, String> entry : systemEnvironment.entrySet()) {
			// reuse builder:
			builder.setLength(0);
			builder.append(entry.getKey());
			builder.append("=");
			builder.append(entry.getValue());

			systemEnvironmentAsArray[i] = builder.toString();
			i++;
		}
		return systemEnvironmentAsArray;
	}

}
