/*
 * Runs a test run as an Eclipse background job. run() registers the job as a test-state and
 * preference listener, starts test control and the XML-RPC server, and lets execute() start the
 * runner. Each step is then undone in reverse order. The shared TestRunData state decides whether
 * the runner is restarted, suspended or stopped, and subclasses supply how the runner is started
 * and suspended. run() sets the monitor field before setup() registers the listener, so
 * testStateChanged can require it to be non-null.
 */
package de.vw.exam.client.execution.testrunner.api.testrun.job;

import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.api.enumeration.LogCategoryEnum;
import de.vw.exam.client.execution.testrunner.api.enumeration.LogLevelEnum;
import de.vw.exam.client.execution.testrunner.api.testrun.IXmlRpcServer;
import de.vw.exam.client.execution.testrunner.api.testrun.TestRunEvent;
import de.vw.exam.client.execution.testrunner.api.testrun.TestStateListener;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.preferences.Preferences;
import de.vw.exam.client.execution.testrunner.testrun.ReportObject;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.testrun.logging.TestrunLogging;
import de.vw.exam.client.execution.testrunner.util.ThreadNameTranslator;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.log.Logger;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.client.utilities.util.util.Api;
import de.vw.exam.shared.common.executionfile.model.TestCampaignType;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.annotation.Checks;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

@Api
public abstract class AbstractTestrunJob extends Job implements TestStateListener, IPropertyChangeListener {

    /**
     * Passed to TestRunData.startTest; the shorter constructors use 1.
     */
    protected final int campaignRuns;
    /**
     * When true, run() queues a workbench close after the run has finished.
     */
    protected boolean exitAfterTestRun = false;
    /**
     * testStateChanged destroys this process on a KILL_TESTRUN event, so it has to be assigned
     * before such an event arrives.
     */
    protected Process runner;
    /**
     * Null until run() wraps the job's monitor; a value set beforehand is kept.
     */
    protected SubMonitor monitor = null;

    protected final String fileName = "Runner";
    /**
     * Read once from "RestartRunnerPreference" when the job is built, so later preference changes
     * do not affect a running job.
     */
    protected final boolean restartPRunner;

    /**
     * Ensures the stop prompt is shown at most once per job, even if the user answers no.
     */
    protected boolean isCancelProcessed = false;

    protected ILaunchConfiguration launchConfiguration = null;

    /**
     * Started with the configured port in initInfrastructure and stopped in deinitInfrastructure,
     * which runs even when start or execute throws.
     */
    protected IXmlRpcServer server;

    /**
     * ThreadNameTranslator is reset when the job is created, not when it is scheduled.
     */
    public AbstractTestrunJob(final String name, final IXmlRpcServer server, final int campaignRuns, final boolean exit) {
        super(name);

        this.campaignRuns = campaignRuns;
        this.exitAfterTestRun = exit;

        this.server = server;

        this.restartPRunner = Activator.getDefault().getPreferenceStore().getBoolean("RestartRunnerPreference");

        ThreadNameTranslator.reset();

    }

    public AbstractTestrunJob(final String name, final IXmlRpcServer server, final int campaignRuns) {
        this(name, server, campaignRuns, false);
    }

    public AbstractTestrunJob(final String name, final IXmlRpcServer server) {
        this(name, server, 1, false);
    }

    @Override
    protected IStatus run(final IProgressMonitor mon) {
        // Converts the job's monitor only when no monitor was set beforehand.
        if (monitor == null) {
            monitor = SubMonitor.convert(mon);
        }

        // setup
        setup();

        // test control
        initTestControl();

        // Errors from starting the server or running are only logged, so test control is still
        // closed, listeners are removed and the job reports OK.
        try {
            initInfrastructure();

            // execute
            execute();

        } catch (final Throwable e) {
            Log.logger(this).error(new StringBuilder("Error starting the Testrun. ").append(e.getMessage()).toString(), e);
        } finally {
            deinitInfrastructure();
        }

        // test control
        deinitTestControl();

        // tear down
        tearDown();

        // done() is called on the monitor handed in by the job framework, not on the SubMonitor
        // wrapper.
        mon.done();

        // UI follow-up is skipped when no workbench runs; both tasks are queued on the display
        // thread, the view first and then the close.
        if (PlatformUI.isWorkbenchRunning()) {
            final IWorkbench workbench = PlatformUI.getWorkbench();
            workbench.getDisplay().asyncExec(() -> RCPTools.showView("view.testrunner.executionData.nonRestricted"));
            if (exitAfterTestRun) {
                workbench.getDisplay().asyncExec(() -> workbench.close());
            }
        }

        // Returned even when an error was logged during the run.
        return Status.OK_STATUS;
    }

    /**
     * execute() reads the test-run state right after this returns, to choose between suspending,
     * stopping and restarting.
     */
    protected abstract void startRunner();

    /**
     * Returns " -3 " when the system property "de.vw.exam.python3deprecation" equals "true" in any
     * letter case, otherwise an empty string.
     */
    protected String getAdditionalOptions() {

        String options = "";
        String p3Option = System.getProperty("de.vw.exam.python3deprecation");

        if ("true".equalsIgnoreCase(p3Option)) {
            options = new StringBuilder(options).append(" -3 ").toString();
        }

        return options;
    }

    @Override
    public void testStateChanged(final TestRunEvent e) {
        final SubMonitor mon = Checks.requireNonNull(this.monitor);
        final TestRunData trd = TestRunData.getInstance();

        switch (e.type) {
        case TestRunEvent.NEW_TESTCASE:
            if (!e.exception) {
                // Sets the remaining work and then consumes one unit: with 10 test cases and test
                // case 3 starting, 8 units remain and 1 is worked off. Events that carry an
                // exception skip progress but still update the task name.
                mon.setWorkRemaining(e.completeTestCount - e.aktTestCount + 1);
                mon.worked(1);
            }
            mon.setTaskName(new StringBuilder(String.valueOf(((TestCaseType) e.data).getName())).append(" - TestCase ").append(e.aktTestCount).append(" of ").append(e.completeTestCount)
                    .toString());
            break;

        case TestRunEvent.NEW_TESTCAMPAIGN:
            // The count is appended directly after the campaign name, so "Campaign" with 5 cases
            // becomes "Campaign5".
            mon.beginTask(new StringBuilder(String.valueOf(((TestCampaignType) e.data).getName())).append(e.completeTestCount).toString(), e.completeTestCount);
            break;

        case TestRunEvent.KILL_TESTRUN:
            // An OPEN valuation is recorded against the current test case before the runner
            // process is destroyed.
            ReportObject obj = new ReportObject(119, trd.getAktTestCaseData());
            obj.addParameter(ValuationEnum.OPEN.name());
            trd.addReportObject(obj);
            runner.destroy();
            break;

        default:
            break;
        }

        // Cancellation is checked after every event. No prompt appears while the run is already
        // deinitializing or stopped; confirming sets DEINIT and signals the stop.
        if (mon.isCanceled() && !isCancelProcessed) {
            isCancelProcessed = true;
            if (e.status != ITestRunnerGlobalKeys.DEINIT && e.status != ITestRunnerGlobalKeys.STOP) {
                final MessageBox message = new MessageBox(RCPTools.getActiveShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                message.setMessage("Do you really want to stop the testrun ?");
                message.setText("Stop TestRun");
                if (message.open() == SWT.YES) {
                    trd.setTestRunState(ITestRunnerGlobalKeys.DEINIT);
                    trd.testrunStopped();
                }
            }
        }
    }

    @Override
    public boolean belongsTo(final Object family) {
        // Lets callers find or cancel all test-run jobs through a TestRunJobFamiliy instance.
        return family instanceof TestRunJobFamiliy;
    }

    public ILaunchConfiguration getLaunchConfiguration() {
        return launchConfiguration;
    }

    public void setLaunchConfiguration(final ILaunchConfiguration launchConfiguration) {
        this.launchConfiguration = launchConfiguration;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        final TestrunLogging log = TestRunData.getInstance().logging();

        // Only these three keys change log levels; other keys are ignored. The new value must
        // match a LogLevelEnum name exactly, or valueOf throws.
        if (event.getProperty().equals("LogLevelTestCtrl")) {
            log.setLogLevel(LogCategoryEnum.TEST_CTRL, LogLevelEnum.valueOf(event.getNewValue().toString()));
        } else if (event.getProperty().equals("LogLevelTestLogic")) {
            log.setLogLevel(LogCategoryEnum.TEST_LOGIC, LogLevelEnum.valueOf(event.getNewValue().toString()));
        } else if (event.getProperty().equals("LogLevelLibCtrl")) {
            log.setLogLevel(LogCategoryEnum.LIB_CTRL, LogLevelEnum.valueOf(event.getNewValue().toString()));
        }
    }

    /**
     * Must run before events arrive; tearDown removes both listeners again.
     */
    protected void setup() {
        // add test state listener
        final TestRunData testrunData = TestRunData.getInstance();
        testrunData.addTestStateListener(this);

        // add preference change listener
        Activator.getDefault().getPreferenceStore().addPropertyChangeListener(this);

    }

    /**
     * Starts the test with the configured number of campaign runs and opens the report that
     * deinitTestControl closes.
     */
    protected void initTestControl() {
        final TestRunData testrunData = TestRunData.getInstance();
        testrunData.startTest(campaignRuns);
        testrunData.initReport();
    }

    protected void initInfrastructure() {
        // init xmlrpc server
        final int port = Preferences.getServerPort();
        server.start(port);

    }

    /**
     * Starts the runner and restarts it after an unusual exit, within the "RestartRunnerThreshold"
     * limit, where -1 means unlimited. With restarts on and a limit of 2, three failing starts
     * happen: tries goes 0 to 1, then 1 to 2, and the third failure stops because 2 >= 2.
     */
    protected void execute() {

        final TestRunData testrunData = TestRunData.getInstance();

        final Logger log = Log.logger(this);

        int tries = 0;
        final int maxRetries = Activator.getDefault().getPreferenceStore().getInt("RestartRunnerThreshold");

        // Without restart enabled the body runs once.
        do {

            startRunner();

            // A suspension takes precedence: suspend() is called and the loop ends without logging
            // an error.
            if (testrunData.getTestRunState() == ITestRunnerGlobalKeys.SUSPEND) {
                suspend();
                break;
            }

            if (testrunData.getTestRunState() != ITestRunnerGlobalKeys.STOP) {

                log.error(new StringBuilder("Unusual exit of ").append(fileName).toString());

                // the runner did not finish correctly
                // check if we restart
                if (!restartPRunner || tries >= maxRetries && maxRetries != -1) {

                    String message = new StringBuilder("Stopping ").append(fileName).append(".").toString();

                    // The limit prefix appears only when restarts were allowed at all; with a
                    // limit of 0 the plain stop message is logged.
                    if (restartPRunner && maxRetries != 0) {
                        message = new StringBuilder("Maximum number of restarts exceeded. ").append(message).toString();
                    }

                    log.error(message);
                    // initRestart(false) ends the run after a failure, while initRestart(true)
                    // below prepares another start.
                    testrunData.initRestart(false);
                    break;

                }

                tries++;

                log.info("Trying to restart Runner");
                testrunData.initRestart(true);
            }

        } while (restartPRunner && testrunData.getTestRunState() != ITestRunnerGlobalKeys.STOP);
    }

    protected abstract void suspend();

    protected void deinitInfrastructure() {
        // stop xmlrpc server
        server.stop();

    }

    protected void deinitTestControl() {
        // close report
        final TestRunData testrunData = TestRunData.getInstance();
        // A suspended run keeps its report open and its SUSPEND state; otherwise the report is
        // closed and the state becomes FINISH.
        if (testrunData.getTestRunState() != ITestRunnerGlobalKeys.SUSPEND) {
            testrunData.closeReport();
            testrunData.setTestRunState(ITestRunnerGlobalKeys.FINISH);
            testrunData.resetDisabledState();
        }
    }

    /**
     * Reverses setup(), so that after the run this job no longer receives test-state or preference
     * events.
     */
    protected void tearDown() {
        // remove test state listener
        final TestRunData testrunData = TestRunData.getInstance();
        testrunData.removeTestStateListener(this);

        // remove preference change listener
        Activator.getDefault().getPreferenceStore().removePropertyChangeListener(this);
    }
}
