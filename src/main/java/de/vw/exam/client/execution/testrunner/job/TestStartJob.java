package de.vw.exam.client.execution.testrunner.job;

import de.vw.exam.client.common.core.job.TestrunRule;
import de.vw.exam.client.execution.codesync.CodeSyncJobFamily;
import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.api.enumeration.LogLevelEnum;
import de.vw.exam.client.execution.testrunner.api.testrun.IXmlRpcServer;
import de.vw.exam.client.execution.testrunner.api.testrun.job.AbstractTestrunJob;
import de.vw.exam.client.execution.testrunner.api.testrun.job.TestRunJobFamiliy;
import de.vw.exam.client.execution.testrunner.api.util.CodeSynchronizer;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.launching.ITestrunnerLaunchConstants;
import de.vw.exam.client.execution.testrunner.testrun.TestRunXMLRpcServer;
import de.vw.exam.client.execution.testrunner.testrun.job.TestRunJob;
import de.vw.exam.client.execution.testrunner.util.SystemConfigData;
import de.vw.exam.client.execution.testrunner.util.SystemConfigUtil;
import de.vw.exam.client.execution.testrunner.view.exchangefile.ExchangeDataView;
import de.vw.exam.client.execution.testrunner.wizard.TestStartWizard;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;
import de.vw.exam.shared.common.types.ByRef;
import de.vw.exam.shared.common.types.IntegerByRef;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * Checks the execution file and the system configuration, lets the user set
 * the testrun options in the test start wizard if necessary and schedules a
 * {@link TestRunJob} for the testrun. This Job has
 * <code>TestStartJobFamily</code> as a {@link Job} Family.
 *
 */
public class TestStartJob extends Job {
  protected Shell activeShell;

  private SystemConfigData systemConfigData;

  private ILaunchConfiguration launchConfiguration;

  private boolean showTestStartPage = true;

  /**
   * The campaign runs of the launch configuration, or of the wizard when it is shown.
   */
  private int runs = 1;

  /**
   * Create a new TestStartJob
   *
   * @param name
   *          {@link String} contains the name of the {@link TestStartJob}
   * @param shell
   *          The Shell to be parent
   * @param systemConfigData
   *          The {@link SystemConfigData} contains the informations of the
   *          current selected system configuration
   * @param configuration
   *          The launch configuration if there is one
   */
  public TestStartJob(final String name, final Shell shell,
    final SystemConfigData systemConfigData, final ILaunchConfiguration configuration) {
    super(name);

    this.activeShell = shell;
    this.systemConfigData = systemConfigData;
    this.launchConfiguration = configuration;
  }

  /**
   * {@inheritDoc}
   *
   * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
   */
  @Override
  protected IStatus run(final IProgressMonitor monitor) {

    // Five units in all: two for the code resync and three for start(). A suppress flag of 0 lets
    // each child's own task names show in the progress dialog.
    final SubMonitor mon = SubMonitor.convert(monitor);
    mon.beginTask("Initializing Testrun...", 5);

    // The execution file must match the one on disk before anything else runs. Otherwise the run
    // is cancelled and the user has to start it again after the reload.
    boolean dirtyCheckPassed = EXAMExchangeFileParser.getInstance().isExchangeFileUpToDate();
    if (dirtyCheckPassed) {
      final ExamExchangeDataType data = EXAMExchangeFileParser.getInstance().getExchangeData();

      // resynchronize the code before each testrun
      CodeSynchronizer.resyncCodeBeforeTestrun(data, mon.newChild(2, 0));

      return start(this.activeShell, mon.newChild(3, 0));
    } else {
      // the execution file is not up to date: inform the user, reload it
      // and let the user restart the testrun
      reloadExecutionFile(this.activeShell);
      mon.done();
      // CANCEL_STATUS rather than an error status, because the user has already been told why in a
      // dialog.
      return Status.CANCEL_STATUS;
    }
  }

  private IStatus start(final Shell shell, final IProgressMonitor monitor) {

    final SubMonitor mon = SubMonitor.convert(monitor);

    // Two of the three units go to the conflict check. The later beginTask turns the remaining
    // work into the single wizard unit.
    mon.beginTask("Checking Interface assignments...", 3);
    try {
      boolean noConflicts = checkSystemConfiguration(shell, mon.newChild(2, 0));
      if (!noConflicts) {
        return Status.CANCEL_STATUS;
      }
    } catch (final IllegalArgumentException e) {
        Log.logger(this).error(e.getMessage(), e);
        return Status.CANCEL_STATUS;
    }

    mon.beginTask("Launching Wizard...", 1);
    // launch configuration exists -> test start
    if (this.launchConfiguration != null) {
      loadOptions();
      if (this.showTestStartPage) {
        mon.worked(1);
        this.runs = openTestStartWizard(shell, this.showTestStartPage, this.systemConfigData);
        if (this.runs == -1) {
          return Status.CANCEL_STATUS;
        }
      }
      return startTestRun(this.runs);
    }
    // launch configuration does NOT exist, find out number of runs
    else {
      mon.worked(1);
      // Without a launch configuration the first wizard page is always shown, and its run count is
      // passed on to the testrun.
      int runs = openTestStartWizard(shell, true, this.systemConfigData);
      if (runs == -1) {
        return Status.CANCEL_STATUS;
      }
      return startTestRun(runs);
    }

  }

  /**
   * Informs the user and reloads the execution file if one is loaded and
   * updates the execution data view if it is open. Shows an error message if
   * no execution file is loaded.
   *
   */
  private static void reloadExecutionFile(final Shell shell) {
    // The file is reloaded only if one is loaded already. Otherwise there is nothing to reload and
    // only an error is shown.
    if (EXAMExchangeFileParser.getInstance().getExchangeData() != null) {
      final StringBuilder message = new StringBuilder(
          "A newer ExecutionFile has been found in the filesystem!").append(Activator.CR).append(
          "The newer ExecutionFile will be loaded. Please restart the testrun... ");
      openMessage(shell, "ExecutionFile not up to date", message.toString());
      // This runs only after the user closes the dialog, because openMessage blocks until then.
      EXAMExchangeFileParser.getInstance().parseExchangeFile();
      // update view if necessary
      final ExchangeDataView exchangeDataView = (ExchangeDataView) RCPTools
          .findActiveView("view.testrunner.executionData.nonRestricted");
      if (exchangeDataView != null) {
        exchangeDataView.updateView();
      }
    } else {
      if (EXAMExchangeFileParser.getInstance().getExchangeData() == null) {
        final StringBuilder message = new StringBuilder("There is no ExecutionFile loaded.").append(
            Activator.CR).append("Please open an ExecutionFile first.");
        openMessage(shell, "Testrun Error", message.toString());
      }
    }
  }

  /**
   * The job runs on a worker thread, so SWT dialogs must be opened on the display thread. syncExec
   * holds the job until the dialog is closed.
   */
  private static void openMessage(final Shell shell, final String title, final String message) {
    (PlatformUI.getWorkbench()).getDisplay().syncExec(new Runnable() {
      public void run() {
        MessageDialog.openError(shell, title, message);
      }
    });
  }

  /**
   * Reads all information from the launch configuration
   *
   */
  protected void loadOptions() {

    try {
      IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();

      String sysConf = this.launchConfiguration.getAttribute(
          ITestrunnerLaunchConstants.LAUNCH_SYSCONFIG,
          ITestrunnerLaunchConstants.SYSCONFIG_ASK);

      // if sysconfig is set to use the selected one, show no dialog
      if (sysConf.equals(ITestrunnerLaunchConstants.SYSCONFIG_USE_SELECTED)) {
        String systemConfigs = this.launchConfiguration.getAttribute(
            ITestrunnerLaunchConstants.SYSCONFIG_SELECTION, "");
        // An empty string is stored when the configuration has no selection.
        preferenceStore.setValue("LastSystemConfiguration", systemConfigs);

        this.runs = this.launchConfiguration.getAttribute(ITestrunnerLaunchConstants.RUNS, 1);
        // set loglevels in preference store
        setLogLevelsInPreferenceStore(preferenceStore);

        String prefix = this.launchConfiguration.getAttribute(
            ITestrunnerLaunchConstants.REPORT_PREFIX, "");
        preferenceStore.setValue("LastReportPrefix", prefix);

        this.showTestStartPage = false;
      } else {
        this.showTestStartPage = true;
      }
    } catch (final CoreException e) {
      String msg = "Unable to get system configuration from launch configuration.";
      Log.logger(this).error(msg, e);
    }
  }

  /**
   * Each level that is missing in the launch configuration falls back to INFO.
   */
  private void setLogLevelsInPreferenceStore(final IPreferenceStore preferenceStore)
      throws CoreException {
    String loglevelTestCtrl = this.launchConfiguration.getAttribute(
        ITestrunnerLaunchConstants.LOGLEVEL_TEST_CTRL, LogLevelEnum.INFO.toString());
    preferenceStore.setValue("LogLevelTestCtrl", loglevelTestCtrl);

    String loglevelTestLogic = this.launchConfiguration.getAttribute(
        ITestrunnerLaunchConstants.LOGLEVEL_TEST_LOGIC, LogLevelEnum.INFO.toString());
    preferenceStore.setValue("LogLevelTestLogic", loglevelTestLogic);

    String loglevelLibCtrl = this.launchConfiguration.getAttribute(
        ITestrunnerLaunchConstants.LOGLEVEL_LIB_CTRL, LogLevelEnum.INFO.toString());
    preferenceStore.setValue("LogLevelLibCtrl", loglevelLibCtrl);
  }

  /**
   * Opens the Test Start Wizard in a new Dialog. Parameter shell should be the
   * Shell for the Dialog, testStartPage determines, whether the first Page of
   * the Wizard will be shown or not and data contains the given
   * SystemConfigurationData for the Testrun.
   *
   * @param shell
   * @param testStartPage
   * @param data
   * @return the number of campaign runs, or -1 if the wizard was cancelled
   */
  private static int openTestStartWizard(final Shell shell, final boolean testStartPage,
      final SystemConfigData data) {
    // The value stays -1 when the dialog is cancelled or closed. A holder is used because the
    // runnable cannot assign a local variable.
    final IntegerByRef runsRef = new IntegerByRef(-1);
    (PlatformUI.getWorkbench()).getDisplay().syncExec(new Runnable() {
      public void run() {
        final TestStartWizard startWizard = new TestStartWizard(testStartPage, data);
        WizardDialog wizardDialog = new WizardDialog(shell, startWizard);
        wizardDialog.setHelpAvailable(true);
        if (wizardDialog.open() == WizardDialog.OK) {
          runsRef.set(startWizard.getCampaignRuns());
        }
      }
    });
    return runsRef.toInteger();
  }

  /**
   * starts the Testrun with the previously set properties in a additional Job.
   * The given int is the number of campaign runs
   *
   * @param runs
   */
  private static IStatus startTestRun(final int runs) {
    // Every testrun gets its own XML-RPC server instance.
    final IXmlRpcServer xmlRpcServer = new TestRunXMLRpcServer();
    final AbstractTestrunJob testRunJob = new TestRunJob("TestRun", xmlRpcServer, runs);

    testRunJob.setRule(new TestrunRule());
    /**
     * define this as a user dialog, if any from the testrun family is already
     * running or a codesync job
     */
    if (Job.getJobManager().find(new TestRunJobFamiliy()).length > 0
        || Job.getJobManager().find(new CodeSyncJobFamily()).length > 0) {
      testRunJob.setUser(true);
    } else {
      testRunJob.setUser(false);
    }
    testRunJob.setProperty(IProgressConstants.ICON_PROPERTY,
        Activator.getImageDescriptor("icons/elcl16/teststart.gif"));
    testRunJob.schedule();
    // show the TestRunMonitor
    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
      RCPTools.showView("view.testrunner.testRunMonitor.nonRestricted");
    });
    return Status.OK_STATUS;
  }

  private boolean checkSystemConfiguration(final Shell shell, final IProgressMonitor mon) {
    String message = null;
    try {
      // The holder lets the check replace the SystemConfigData instance. The result is written
      // back into the field below.
      final ByRef<SystemConfigData> systemConfigDataRef = new ByRef<SystemConfigData>(
          this.systemConfigData);
      final ExamExchangeDataType data = EXAMExchangeFileParser.getInstance().getExchangeData();
      message = SystemConfigUtil.checkConflictingInterfaceAssignments(data, systemConfigDataRef, data.getCodePath(), mon);
      // The systemConfigData field may be filled with a new instance from the
      // SystemConfigData class. The following statement assures, that the field
      // is filled with the right instance:
      this.systemConfigData = systemConfigDataRef.get();
    } catch (final IOException e) {
      // An IOException is only logged. In that case message stays null and the check counts as
      // passed.
      Log.logger(this).error(e.getMessage(), e);
    }

    if (message != null) {
      message += Activator.CR + "Please resolve the problem and restart the testrun.";
      openMessage(shell, "Conflicting interface assignments", message);
      return false;
    }

    return true;
  }

  /**
   * {@inheritDoc}
   *
   * @see org.eclipse.core.runtime.jobs.Job#belongsTo(java.lang.Object)
   */
  @Override
  public boolean belongsTo(final Object family) {
    // Lets callers find or cancel all pending test start jobs through a TestStartJobFamily
    // instance.
    return family instanceof TestStartJobFamily;
  }
}
