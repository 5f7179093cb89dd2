/*
 * Reads the application's command-line arguments and acts on them: options are applied in the
 * order given, with preferences set and the execution file parsed at once. Code synchronization
 * (-c) then runs and blocks until it finishes, and only after that is a test run scheduled or the
 * workbench closed. Synchronization uses CodeSyncListener, either driven directly or registered
 * with ProjectLifecycleNotifier. Test start first fills in missing system configurations and
 * checks interface conflicts on the loaded exchange data. Failures are logged, and the workbench
 * still closes if an exit mode had already been read.
 */
package de.vw.exam.client.execution.testrunner.util;

import de.vw.exam.client.common.adapter.IProjectAdapter;
import de.vw.exam.client.common.core.job.TestrunRule;
import de.vw.exam.client.execution.codesync.CodeSyncJobFamily;
import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.executionfile.preferences.CodepathProvider;
import de.vw.exam.client.execution.testrunner.api.testrun.IXmlRpcServer;
import de.vw.exam.client.execution.testrunner.api.testrun.job.AbstractTestrunJob;
import de.vw.exam.client.execution.testrunner.api.testrun.job.TestRunJobFamiliy;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.testrun.TestRunXMLRpcServer;
import de.vw.exam.client.execution.testrunner.testrun.job.TestRunJob;
import de.vw.exam.client.execution.testrunner.view.exchangefile.RefreshExchangeDataView;
import de.vw.exam.client.rpc.api.ExamServer;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.project.ModelConfiguration;
import de.vw.exam.client.rpc.api.project.ProjectHelperExam;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.project.ProjectHelper;
import de.vw.exam.client.utilities.util.project.ProjectLifecycleNotifier;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;
import de.vw.exam.shared.common.types.ByRef;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * Processes commandline arguments 
 *
 */
public class CommandlineHandler {
	
	/**
	 * Prefix of the error logged when the execution file given with -e cannot be opened or parsed;
	 * the file name is appended.
	 */
	private static final String ERROR_OPEN_EXCHANGEFILE = "Can't find or Open ExecutionFile: ";
	
	private CommandlineHandler(){
		// prevent instantiation, because only class methods are included
	}
	
	/**
	 * Handles the commandline arguments and executes the associated actions
	 */
	public static void handleCommandline(){
		// Each option that takes a value reads args[i+1] without checking the array length, except
		// -c. A trailing "-e" therefore throws ArrayIndexOutOfBoundsException, which the
		// RuntimeException branch logs together with the usage text.
		String[] args = Platform.getApplicationArgs();
		boolean startTest = false;
		boolean synchronize = false;
		boolean exit = false;
		// Default of one run, used when -r is absent; a non-numeric value throws
		// NumberFormatException and ends up in the usage-message branch.
		int runs = 1;
		String projectName = null;
		try{
		// The loop advances one token at a time, so an option's value is also examined as a
		// possible option on the next pass; a value equal to an option name would be acted on
		// twice.
		for (int i=0; i<args.length; i++){
			if ("-s".equals(args[i])){
				// Stored as the default system configuration; checkInterfaceAssignments later
				// copies it into test suites that have none.
				setPreference("LastSystemConfiguration", args[i+1]);
			} else if ("-l".equals(args[i])){
				setPreference("LogLevelTestCtrl", args[i+1]);
				setPreference("LogLevelTestLogic", args[i+1]);
				setPreference("LogLevelLibCtrl", args[i+1]);
			} else if ("-l_TC".equals(args[i])){
				setPreference("LogLevelTestCtrl", args[i+1]);
			} else if ("-l_TL".equals(args[i])){
				setPreference("LogLevelTestLogic", args[i+1]);
			} else if ("-l_LC".equals(args[i])){
				setPreference("LogLevelLibCtrl", args[i+1]);
			} else if ("-e".equals(args[i])){
				// Parsed immediately, so -e must come before nothing else in particular, but a
				// later -e replaces an earlier one in the parser.
				loadExecutionfile(args[i+1]);
			} else if ("-r".equals(args[i])){
				runs = Integer.parseInt(args[i+1]);
			} else if ("-m".equals(args[i])){
				// Unknown mode values are silently ignored and leave startTest and exit false.
				if (args[i+1].equals("start")){
					startTest = true;
				} else if ("start_exit".equals(args[i+1])){
					startTest = true;
					exit = true;
					// The exit request is also recorded on the activator so that other parts of
					// the plugin can see that command-line mode should close the application.
					Activator.getDefault().commandlineModeExit = true;
				} else if ("exit".equals(args[i+1])){
					exit = true;
					Activator.getDefault().commandlineModeExit = true;
				} 
			} else if ("-c".equals(args[i])) {
				synchronize = true;
				// The project name is optional: it is taken only if another token follows and that
				// token does not look like an option, so "-c -m start" syncs without a name.
				if ((args.length > (i+1)) && !args[i+1].startsWith("-")) {
					projectName = args[i+1];
				}
			} else if ("-mc".equals(args[i])) {
				// allows to set the model configuration UUID which should be used to execute the tests
				ModelConfiguration.setUUID(args[i+1]);
			}
		}
		// Synchronization comes first because synchronizeCode blocks in waitFor until the sync is
		// done, so the test run starts on synchronized code.
		if (synchronize) {
			synchronizeCode(projectName);
		}
		if (startTest) {
			startTest(runs, exit);
		} else {
			// Without a test start, exit closes immediately; with one, exit is passed to the
			// test-run job instead.
			if (exit) {
				close();
			}
		}
		return;
		} catch (IllegalStateException | IOException e){
			Log.logger(CommandlineHandler.class).error(e.getMessage(), e);
			// exit holds whatever had been parsed before the failure, so an error in an earlier
			// option leaves the application open.
			if (exit) {
				close();
			}
		} catch (RuntimeException e){
			// Any other runtime failure, such as a missing option value or a bad number, is
			// treated as wrong usage and logged with the usage text.
			Log.logger(CommandlineHandler.class).error(getUsageMessage(), e);
			if (exit) {
				close();
			}
		}
	}

	/**
	 * Closing is posted to the display thread with asyncExec, because handleCommandline runs in a
	 * background job and the workbench must be closed from the UI thread.
	 */
	private static void close() {
		PlatformUI.getWorkbench().getDisplay()
				.asyncExec(new Runnable() {
					@Override
					public void run() {
						PlatformUI.getWorkbench().close();
					}
				});
	}

	/**
	 * Resolves the local path through EFS and hands it to the shared exchange file parser; the
	 * data view is refreshed even when parsing failed and only the error was logged.
	 */
	private static void loadExecutionfile(String filename) {
		try {
			File file = new File(filename);
			IFileStore exchangeFile = EFS.getStore(file.toURI());
			EXAMExchangeFileParser.getInstance().parseExchangeFile(exchangeFile);
		} catch (CoreException e) {
			Log.logger(CommandlineHandler.class).error(ERROR_OPEN_EXCHANGEFILE+filename, e);
		}
		RefreshExchangeDataView.refresh();
	}

	private static void setPreference(String key, String value) {
		Activator.getDefault().getPreferenceStore().setValue(key, value);
	}

	/**
	 * Validates the loaded exchange data before creating the job, so a conflict throws here and
	 * nothing is scheduled.
	 */
	private static void startTest(int runs, boolean exit) throws IOException {
		checkInterfaceAssignments();
		IXmlRpcServer server = new TestRunXMLRpcServer();
		AbstractTestrunJob testRun = new TestRunJob(
				"TestLauf", server, runs, exit); //$NON-NLS-1$
		testRun.setRule(new TestrunRule());
		// The job is marked as a user job only while another test run or code sync job is already
		// known to the job manager; otherwise it runs as a system job.
		if (Job.getJobManager().find(new TestRunJobFamiliy()).length > 0 ||
				Job.getJobManager().find(new CodeSyncJobFamily()).length > 0) {
			testRun.setUser(true);
		} else {
			testRun.setUser(false);
		}
		testRun.setProperty(
				IProgressConstants.ICON_PROPERTY, Activator
						.getImageDescriptor("icons/elcl16/teststart.gif")); //$NON-NLS-1$
		testRun.schedule();
	}

	
	/**
	 * Check the interface assignments on the test suite level
	 * 
	 * @throws IOException
	 */
	private static void checkInterfaceAssignments() throws IOException {
		// The exchange data object is edited in place below, so the defaults filled in here are
		// what the test run later sees.
		ExamExchangeDataType exData = EXAMExchangeFileParser
				.getInstance().getExchangeData();
		if (exData == null) {
			throw new IllegalArgumentException("No execution file loaded. Cannot run test");
		}

		// *** Test Suite

		// Use the default system configuration for test suites without one
		String defaultSysConfig = Activator.getDefault()
				.getPreferenceStore().getString(
						"LastSystemConfiguration");
		List<TestSuiteType> testSuites = new ArrayList<>();
		TestSuiteType testSuite = exData.getTestSuite();
		if (testSuite != null) {
			testSuites.add(testSuite);

		} else {
			// Without a single test suite, the suites of the test campaign are used.
			testSuites = exData.getTestCampaign().getTestSuite();
		}
		for (TestSuiteType suite : testSuites) {
			String sysConfig = suite.getSystemConfiguration();
			// Both null and empty system configurations fall back to the preference; for example,
			// a suite with "" receives the value last set with -s.
			if (sysConfig == null || sysConfig.isEmpty()) {
				suite.setSystemConfiguration(defaultSysConfig);
			}
		}

		// Check interface conflicts
		try {
			// Filled by the check with the system configuration data it read; only the returned
			// message is used here.
			ByRef<SystemConfigData> scDataRef = new ByRef<SystemConfigData>(
					null);
			String message = SystemConfigUtil
					.checkConflictingInterfaceAssignments(exData, scDataRef,
							CodepathProvider.getCodepath(), null);
			// A non-null message describes conflicting interface assignments; it is rethrown as
			// IllegalStateException, which handleCommandline logs without the usage text.
			if (message != null) {
				throw new IllegalStateException(message);
			}

		} catch (IOException e) {
			// Rewrapped only to add the prefix to the message; the original exception is kept as
			// the cause.
			throw new IOException("Unable to read SystemConfiguration file: "
					+ e.getMessage(), e);
		}
	}

	/**
	 * Three paths: no default project means one is opened and a listener waits for the open event;
	 * a default project without a server registers a listener for a later notification; otherwise
	 * the sync runs right here through projectOpened. In the last case waitFor returns at once
	 * because both flags are already set.
	 */
	private static void synchronizeCode(String projectName) {
		CodeSyncListener l = null;
		IProject project = ProjectHelperExam.getDefaultEXAMProject();
		if (project == null) {
			// Falls back to a named or first EXAM project only when no default EXAM project
			// exists, so a name given with -c is ignored if one does.
			project = getProject(projectName);
			if (project != null) {
				IProjectAdapter adapter = Platform
						.getAdapterManager().getAdapter(project,
								IProjectAdapter.class);
				if (adapter != null) {
					adapter.openProject(project);
					// Sync code after projectOpened() returns
					l = new CodeSyncListener(false);
					// Registered after openProject has been called; waitFor then polls up to
					// MAX_WAIT seconds for projectOpened to be invoked.
					ProjectLifecycleNotifier.register(l);
				} else {
					Log.logger(CommandlineHandler.class).error(
							"Unable to open project. Cannot synchronize code");
				}
			} else {
				Log.logger(CommandlineHandler.class).error(
						"No project found. Cannot synchronize code");
			}
		} else {
			ExamServer s = ExamServerRepo.INSTANCE.getSafe();
			if (s == null) {
				// No server yet: sync code when the listener gets notified
				l = new CodeSyncListener(false);
				ProjectLifecycleNotifier.register(l);
			} else {
				l = new CodeSyncListener(false);
				l.projectOpened(project);
			}
		}
		// l stays null only when no project or no adapter was found, in which case there is
		// nothing to wait for.
		if (l != null)
			l.waitFor();
	}

	private static IProject getProject(String projectName) {
		if (projectName != null) {
			IProject project = ProjectHelper.getProjectNamed(projectName);
			// A named project is used only if it exists and has the EXAM nature; otherwise the
			// search falls through to the list of all EXAM projects. For example, "-c Foo" for a
			// plain project picks the first EXAM project.
			if (project != null && ProjectHelperExam.hasEXAMProjectNature(project))
					return project;
		}
		IProject[] allProjects = ProjectHelperExam.getAllEXAMProjects();
		if (allProjects.length >= 1) {
			// Returns the first project in the order the helper lists them.
			return allProjects[0]; // Take the first one
		} else {
			return null;
		}
	}
	
	/**
	 * Lines are separated with the activator's CR constant; the text lists the same options that
	 * handleCommandline parses.
	 */
	private static String getUsageMessage() {
		final String cr = Activator.CR;
		final StringBuilder b = new StringBuilder(); 
		b.append("Error evaluating Commandline Arguments!  ").append(cr);
		b.append("usage:  EXAM [options] ").append(cr).append(cr);
		b.append("options:").append(cr);
		b.append("  -e <executionFile>            <executionFile> specify the path to the execution file for this Testrun").append(cr);
		b.append("  -s <systemConfiguration>      <systemConfiguration> specify the SystemConfiguration to use during this Testrun").append(cr);
		b.append("  -m <runnerMode>               possible options for <runnerMode>:").append(cr);
		b.append("                                        start       - the Testrun starts immediately").append(cr);
		b.append("                                        start_exit  - the Testrun starts immediately and closes EXAM after the Testrun").append(cr);
		b.append("                                        exit        - Close EXAM without starting a Testrun (e.g. after Code Synchronization has finished)").append(cr);
		b.append("  -l <logLevel>                 set all three loglevels to the given value").append(cr);
		b.append("  -l_TC <logLevel>              set the TEST_CTRL loglevel to the given value").append(cr);
		b.append("  -l_TL <logLevel>              set the TEST_LOGIC loglevel to the given value").append(cr);
		b.append("  -l_LC <logLevel>              set the LIB_CTRL loglevel to the given value").append(cr);
		b.append("                                possible logLevels are: INTERNAL, DEBUG, INFO, WARNING, ERROR, EXECUTION, OFF").append(cr);
		b.append("  -r <campaignRuns>             set the runs of the campaigns (default is 1)").append(cr);
		b.append("  -c [<project name>]           Synchronize code for all model configurations mentioned in the provided execution file. ");
		b.append("Opens the project with the given name (optional) if no project is open already.").append(cr);
		b.append("  -mc <configUUIDs>             Use the Model Configuration with the given UUID when the first project is opened.").append(cr);
		return b.toString();
	}
	
}
