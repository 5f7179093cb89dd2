/*
 * Provides one shared default launch configuration for testruns and launches a working copy of it,
 * pointed at the selected file when the selection adapts to an IFile. The editor variant wraps the
 * editor input in a selection and goes through the same path. Both configuration queries return
 * the shared default, or an empty array when it could not be created.
 */
package de.vw.exam.client.execution.testrunner.launching;

import de.vw.exam.client.execution.testrunner.api.enumeration.LogLevelEnum;
import de.vw.exam.client.utilities.util.log.Log;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut2;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;

/**
 * A launch shortcut for testruns that provides the default testrun launch
 * configuration.
 */
public class LaunchShortcut implements ILaunchShortcut2 {

  /**
   * Built once when the class loads; it is null if createDefaultConfiguration failed, which the
   * configuration queries below check for.
   */
  private static final ILaunchConfiguration DEFAULT = createDefaultConfiguration();

  /**
   * {@inheritDoc}
   *
   * @see org.eclipse.debug.ui.ILaunchShortcut#launch(org.eclipse.jface.viewers.ISelection, java.lang.String)
   */
  public void launch(final ISelection selection, final String mode) {
    try {
      // Attributes are set on a working copy, so the shared default keeps TARGET_USE_OPEN for
      // later launches.
      final ILaunchConfigurationWorkingCopy configuration = DEFAULT.getWorkingCopy();
      // The cast assumes a structured selection; adapt yields null when the first element cannot
      // become an IFile, and the launch then keeps the open target.
      final IFile file = Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IFile.class);
      if (file != null) {
        configuration.setAttribute(ITestrunnerLaunchConstants.LAUNCH_TARGET, ITestrunnerLaunchConstants.TARGET_USE_FILE);
        // Stores the file's absolute filesystem path in OS form, not its workspace path.
        configuration.setAttribute(ITestrunnerLaunchConstants.TARGET_EXECUTION_FILE, file.getLocation().toOSString());
      }
      DebugUITools.launch(configuration, mode);
    } catch (CoreException e) {
      Log.logger(LaunchShortcut.class).error("Could not launch the test run", e);
    }
  }

  /**
   * {@inheritDoc}
   *
   * @see org.eclipse.debug.ui.ILaunchShortcut#launch(org.eclipse.ui.IEditorPart, java.lang.String)
   */
  public void launch(final IEditorPart editor, final String mode) {
    // A file editor input that adapts to IFile therefore launches that file.
    launch(new StructuredSelection(editor.getEditorInput()), mode);
  }

  /**
   * {@inheritDoc}
   *
   * @see org.eclipse.debug.ui.ILaunchShortcut2#getLaunchConfigurations(org.eclipse.jface.viewers.ISelection)
   */
  public ILaunchConfiguration[] getLaunchConfigurations(final ISelection selection) {
    if (DEFAULT != null) {
      return new ILaunchConfiguration[] {DEFAULT};
    }
    return new ILaunchConfiguration[0];
  }

  /**
   * {@inheritDoc}
   *
   * @see org.eclipse.debug.ui.ILaunchShortcut2#getLaunchConfigurations(org.eclipse.ui.IEditorPart)
   */
  public ILaunchConfiguration[] getLaunchConfigurations(final IEditorPart editorpart) {
    if (DEFAULT != null) {
      return new ILaunchConfiguration[] {DEFAULT};
    }
    return new ILaunchConfiguration[0];
  }

  /**
   * {@inheritDoc}
   *
   * @see org.eclipse.debug.ui.ILaunchShortcut2#getLaunchableResource(org.eclipse.jface.viewers.ISelection)
   */
  public IResource getLaunchableResource(final ISelection selection) {
    // No resource is reported for a selection.
    return null;
  }

  /**
   * {@inheritDoc}
   *
   * @see org.eclipse.debug.ui.ILaunchShortcut2#getLaunchableResource(org.eclipse.ui.IEditorPart)
   */
  public IResource getLaunchableResource(final IEditorPart editorpart) {
    return null;
  }

  /**
   * Creates an unsaved working copy named "default" with a null container, so it is never written
   * to the workspace.
   */
  public static ILaunchConfiguration createDefaultConfiguration() {
    try {
      ILaunchConfigurationType configType = DebugPlugin.getDefault().getLaunchManager()
          .getLaunchConfigurationType(
              "launchConfigurationType.execution.testrunner.nonRestricted");
      // Passing null as the value for the target attributes below removes them.
      ILaunchConfigurationWorkingCopy result = configType.newInstance(null, "default");
      result.setAttribute(ITestrunnerLaunchConstants.LAUNCH_TARGET,
          ITestrunnerLaunchConstants.TARGET_USE_OPEN);
      result.setAttribute(ITestrunnerLaunchConstants.TARGET_EXECUTION_FILE, (String)null);
      result.setAttribute(ITestrunnerLaunchConstants.TARGET_FULLNAME, (String)null);
      result.setAttribute(ITestrunnerLaunchConstants.TARGET_TYPEDID, (String)null);
      // With SYSCONFIG_ASK, loadOptions in TestStartJob keeps the test start page shown and does
      // not apply the stored runs, log levels or report prefix.
      result.setAttribute(ITestrunnerLaunchConstants.LAUNCH_SYSCONFIG,
          ITestrunnerLaunchConstants.SYSCONFIG_ASK);
      result.setAttribute(ITestrunnerLaunchConstants.SYSCONFIG_SELECTION, (String)null);
      result.setAttribute(ITestrunnerLaunchConstants.LOGLEVEL_TEST_CTRL, LogLevelEnum.INFO.toString());
      result.setAttribute(ITestrunnerLaunchConstants.LOGLEVEL_TEST_LOGIC, LogLevelEnum.INFO.toString());
      result.setAttribute(ITestrunnerLaunchConstants.LOGLEVEL_LIB_CTRL, LogLevelEnum.INFO.toString());
      result.setAttribute(ITestrunnerLaunchConstants.REPORT_PREFIX, "");
      // Matches the default of 1 that loadOptions uses when RUNS is absent.
      result.setAttribute(ITestrunnerLaunchConstants.RUNS, 1);

      return result;
    } catch (CoreException e) {
      Log.logger(LaunchShortcut.class).error("Could not create default launch configuration ", e);
      // Callers must expect null here, as DEFAULT does.
      return null;
    }
  }
}
