/*
 * Supplies the tabs of the testrun launch configuration dialog, consisting of a single target tab.
 */
package de.vw.exam.client.execution.testrunner.launching;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * Launch configuration tab group for the testrun launch type.
 */
public class TestrunLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

  /**
   * {@inheritDoc}
   *
   * @see org.eclipse.debug.ui.ILaunchConfigurationTabGroup#createTabs(org.eclipse.debug.ui.ILaunchConfigurationDialog, java.lang.String)
   */
  public void createTabs(final ILaunchConfigurationDialog dialog, final String mode) {
    // The dialog and mode are not used, so every launch mode gets the same one tab.
    ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[1];
    tabs[0] = new TargetConfigurationTab();
    setTabs(tabs);
  }
}
