package de.vw.exam.client.execution.testrunner.handler;

import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.actions.SaveExchangeFileAction;
import de.vw.exam.client.execution.testrunner.actions.exportexecutionfile.ExportExecutionStructureJob;
import de.vw.exam.client.execution.testrunner.api.enumeration.LogLevelEnum;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.job.TestStartJob;
import de.vw.exam.client.execution.testrunner.job.TestStartJobFamily;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.util.SystemConfigData;
import de.vw.exam.client.execution.testrunner.util.SystemConfigUtil;
import de.vw.exam.client.execution.testrunner.view.exchangefile.RefreshExchangeDataView;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;
import de.vw.exam.shared.common.types.ByRef;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * StartTestHandler starts a testrun from a command or from a launch configuration.
 */
public class StartTestHandler extends AbstractStartTestHandler implements ILaunchConfigurationDelegate {
    /**
     * Set only by launch(). It stays null for a start from the command, and then no launch target
     * is loaded.
     */
    protected ILaunchConfiguration launchConfiguration;
    protected ILaunch launch;
    /**
     * Reset to 1 by clear(). Overwritten by loadOptions from the launch configuration or from the
     * start wizard.
     */
    protected int runs;

    /**
     * Replaced through a ByRef by checkConflictingInterfaceAssignments. Passed to the TestStartJob
     * as it stands when the job is created.
     */
    private SystemConfigData sysConfigData = null;

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        // Reset first so that a launch configuration kept from an earlier launch() is not reused
        // by a command start.
        clear();
        doExecute(event);
        return null;
    }

    /**
     * Method which starts the test if no test start job is pending and no test is running. The work is done in a
     * {@link TestStartJob}.
     * 
     * @param event the execution event to use
     */
    protected void doExecute(final ExecutionEvent event) {

        IJobManager manager = Job.getJobManager();
        // Any TestStartJob that is waiting or running blocks a new start. Repeated clicks or
        // launches during initialization are dropped without a message.
        if (manager.find(new TestStartJobFamily()).length != 0) {
            // do not start twice
            return;
        }

        if (!isTestRunning(HandlerUtil.getActiveShell(event))) {

            // Runs before the start job is created. Both branches of loadLaunchTarget block until
            // the target is opened or has failed.
            if (launchConfiguration != null) {

                // open the launch target of the launch configuration
                loadLaunchTarget();
            }

            // The job receives the field values as they are now. After clear() these may be null.
            Job preStartJob =
                new TestStartJob("Initialize Testrun", HandlerUtil.getActiveShell(event), sysConfigData,
                    launchConfiguration);
            // A user job, so the Jobs framework shows its progress to the user.
            preStartJob.setUser(true);
            preStartJob.schedule();
        }
    }

    /**
     * this method is used to run a test by passing a launchConfiguration
     * 
     * @param configuration configuration to use
     * @param mode the mode to use
     * @param newLaunch the new launch
     * @param monitor the monitor to use
     * @throws CoreException if there's a problem with the launch configuration
     */
    public void launch(final ILaunchConfiguration configuration, String mode, final ILaunch newLaunch,
                       IProgressMonitor monitor) throws CoreException {
        // Clears first, then assigns the launch fields, so doExecute sees only this launch's
        // configuration.
        clear();

        // The process factory id is written to a working copy and saved. The saved configuration,
        // not the one passed in, is used for the run.
        ILaunchConfigurationWorkingCopy copy = configuration.getWorkingCopy();
        copy.setAttribute("process_factory_id", "de.vw.exam.client.execution.testdebugger.testrunProcessFactory");
        launchConfiguration = copy.doSave();

        launch = newLaunch;

        IHandlerService handlerSvc =
            PlatformUI.getWorkbench().getService(IHandlerService.class);

        ICommandService commandSvc = PlatformUI.getWorkbench().getService(ICommandService.class);

        // Used only to build an ExecutionEvent. doExecute is called directly, not through the
        // handler service.
        Command cmd = commandSvc.getCommand("command.execution.startTest.nonRestricted");

        ExecutionEvent event = handlerSvc.createExecutionEvent(cmd, null);

        doExecute(event);
        // Runs once the start job has been scheduled, not when it has finished.
        TestRunData.getInstance().setDebug(false);
    }

    /**
     * Empties all member variables and fill them with default values.
     */
    protected void clear() {
        launchConfiguration = null;
        launch = null;
        runs = 1;
        sysConfigData = null;
    }

    /**
     * Method that loads the sysconfig options from the launchconfiguration and saves them to the preference store or
     * otherwise opens the testrun start wizard.
     * 
     * @param shell any shell to be used with opening test start dialog
     */
    protected void loadOptions(final Shell shell) {
        boolean showTestStartPage = false;
        try {
            IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
            // A missing attribute counts as SysConfigAsk. Any value other than
            // SysConfigUseSelected opens the start wizard.
            String sysConf =
                launchConfiguration
                    .getAttribute("LaunchSysConfig", "SysConfigAsk");
            if (sysConf.equals("SysConfigUseSelected")) {

                String systemConfigs =
                    launchConfiguration.getAttribute("SysConfigSelection", "");
                // The selection from the launch configuration becomes the stored last system
                // configuration.
                preferenceStore.setValue("LastSystemConfiguration", systemConfigs);

                // the number of runs is only taken from the launch configuration if Use Selected has been selected
                this.runs = launchConfiguration.getAttribute("Runs", 1);

                setLogLevelsInPreferenceStore(preferenceStore);

                String prefix = launchConfiguration.getAttribute("ReportPrefix", "");
                preferenceStore.setValue("LastReportPrefix", prefix);
            } else {
                showTestStartPage = true;
            }

            if (!showTestStartPage) {
                return;
            }

            // In this branch the number of runs is the wizard's return value.
            this.runs = openTestStartWizard(shell, showTestStartPage, sysConfigData);
            if (this.runs == -1) {
                return;
            }
        } catch (CoreException e) {
            // Only logged. Preference values written before the failing attribute read are kept.
            String msg = "Unable to get system configuration from launch configuration";
            Log.logger(this).error(msg, e);
        }
    }

    /**
     * Each of the three log levels falls back to INFO when its attribute is not set.
     */
    private void setLogLevelsInPreferenceStore(final IPreferenceStore preferenceStore) throws CoreException {
        // a default value is needed in case the launch attribute isn't set
        String loglevelTestCtrl =
            launchConfiguration.getAttribute("LoglevelTestCtrl", LogLevelEnum.INFO.toString());
        preferenceStore.setValue("LogLevelTestCtrl", loglevelTestCtrl);

        String loglevelTestLogic =
            launchConfiguration.getAttribute("LoglevelTestLogic",
                LogLevelEnum.INFO.toString());
        preferenceStore.setValue("LogLevelTestLogic", loglevelTestLogic);

        String loglevelLibCtrl =
            launchConfiguration.getAttribute("LoglevelLibCtrl", LogLevelEnum.INFO
                .toString());
        preferenceStore.setValue("LogLevelLibCtrl", loglevelLibCtrl);
    }

    /**
     * Method that loads the launch target from the launchconfiguration and sets it to the opened execution file
     * (ExamExchangeFileParser)
     */
    protected void loadLaunchTarget() {
        try {
            // TargetUseOpen, the default, and any unknown value keep the execution file that is
            // already open.
            final String target =
                launchConfiguration.getAttribute("LaunchTarget", "TargetUseOpen");
            if (target.equals("TargetUseFile")) {
                final String filename = launchConfiguration.getAttribute("TargetExecutionFile", "");
                // The boolean result is discarded. If opening fails, the currently loaded
                // execution file is used.
                openExecutionFileAnyThread(filename);
            } else if (target.equals("TargetUseFromModel")) {

                final String typedId = launchConfiguration.getAttribute("TargetTypedId", "");
                // The result is ignored here too. On failure the error is logged and the run
                // continues with the open execution file.
                openExecutionStructure(typedId);

            }
        } catch (CoreException e) {
            Log.logger(this).error("Unable to get launch target from launch configuration", e);
        }
    }

    private void openExecutionFileAnyThread(final String filename) {
        // syncExec runs the opening on the display thread and blocks the caller until it returns,
        // so this can be called from any thread.
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            @Override
            public void run() {
                openExecutionFile(filename);
            }
        });
    }

    /**
     * Checks if there are some interfaces that are used in different code renderings.
     * 
     * @param event the execution event to use
     * @return true, if it's allowed to start the test, otherwise false
     */
    @SuppressWarnings("nls")
    protected boolean checkConflictingInterfaceAssignments(final ExecutionEvent event) {
        try {
            ExamExchangeDataType data = EXAMExchangeFileParser.getInstance().getExchangeData();
            // The util may replace the system config data. The value is copied back whether or not
            // a conflict is found.
            ByRef<SystemConfigData> systemConfigDataRef = new ByRef<SystemConfigData>(this.sysConfigData);
            String message =
                SystemConfigUtil.checkConflictingInterfaceAssignments(data, systemConfigDataRef, data
                    .getCodePath(), null);
            this.sysConfigData = systemConfigDataRef.get();
            // A null message means no conflicts. Any other text is shown to the user, and the
            // start is refused.
            if (message == null) {
                return true;
            }
            showConflictsMessage(event, message);
        } catch (IOException e) {
            // A read failure also refuses the start, but it is only logged.
            Log.logger(this).error(e.getMessage(), e);
        }
        return false;
    }

    private static void showConflictsMessage(final ExecutionEvent event, final String message) {
        // syncExec opens the box on the display thread and blocks the caller until the box is
        // closed.
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            @Override
            public void run() {
                MessageBox box = new MessageBox(HandlerUtil.getActiveShell(event), SWT.ICON_ERROR);
                String msg = "Please resolve the problem and start the testrun again.";
                box.setMessage(message + System.getProperty("line.separator") + msg);
                box.setText("Conflicting interface assignments");
                box.open();
            }
        });
    }

    /**
     * Method that loads the execution file in ExamExchangeFileParser.
     * 
     * @param filename path and name of the execution file that sets in the ExamExchangeFileParser.
     * @return true if the file could be opened, otherwise false
     */
    protected boolean openExecutionFile(final String filename) {
        // Null or empty returns false without touching the parser or saving anything.
        if (filename == null || filename.isEmpty()) {
            return false;
        }

        File tmpFile = new File(filename);

        // test if execution file is up to date,
        if (EXAMExchangeFileParser.getInstance().isExchangeFileUpToDate()) {
            // save the exchangefile
            SaveExchangeFileAction exchangeFileAction = new SaveExchangeFileAction(true);
            exchangeFileAction.run();
            // Cancelling the save aborts the open. The loaded execution file stays unchanged.
            if (exchangeFileAction.isCancel()) {
                return false;
            }
        }

        IFileStore exchangefile = null;
        try {
            // The path is turned into a local file store through its URI.
            exchangefile = EFS.getStore(tmpFile.toURI());
            EXAMExchangeFileParser.getInstance().parseExchangeFile(exchangefile);
        } catch (CoreException e) {
            // A parse failure returns false, and the view is not refreshed.
            Log.logger(this)
                .error(
                    "Could not launch Testrun. Execution file could not be opened. Using default mechanism instead.",
                    e);
            return false;
        }

        // refresh the execution view
        RefreshExchangeDataView.refresh();
        return true;
    }

    private static boolean openExecutionStructure(final String typedId) {

        boolean success = false;
        if (typedId == null || typedId.isEmpty()) {
            return success;
        }
        // Scheduled and then polled here, so this method blocks its calling thread for the whole
        // export.
        ExportExecutionStructureJob job = new ExportExecutionStructureJob(typedId);
        job.setUser(true);
        job.schedule();
        // wait until the export job has finished
        while (job.getState() != Job.NONE) {
            try {
                // Polls once per second. Interrupts are swallowed, so the wait only ends when the
                // job state is NONE.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // ignore
            }
        }

        // OK and INFO count as success. WARNING, ERROR and CANCEL count as failure.
        success = job.getResult().getSeverity() < IStatus.WARNING;
        if (!success) {
            Log.logger(StartTestHandler.class)
                .error(
                    "Could not launch Testrun. Target Project may be closed or non-existent. Using default mechanism instead.",
                    null);
        }
        return success;
    }
}
