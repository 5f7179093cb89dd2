/*
 * Shows a page with no settings of its own, only two links that open other preference pages by
 * their id. In each message {0} is replaced by the target page's name, and the doubled single
 * quotes print literal quotes around it. The workbench passed to init is used only to attach help.
 */
package de.vw.exam.client.execution.testrunner.preferences;

import de.vw.exam.client.utilities.util.rcp.RCPTools;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferenceLinkArea;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

public class ExamPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

  private IWorkbench workbench;

  @Override
  protected Control createContents(Composite parent) {
    Composite area = new Composite(parent, SWT.NONE);
    area.setLayout(new GridLayout());
    area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    
    // getContainer is cast to the workbench preference container that the links navigate within,
    // so this page must be opened inside the workbench preferences dialog; any other container
    // makes the cast fail. The null argument passes no data to the target page.
    PreferenceLinkArea link = new PreferenceLinkArea(area, SWT.NONE,
            "de.vw.exam.client.execution.testrunner.TestRunnerPreferencePage",
            "See <a>''{0}''</a> for settings for the Testrunner."
          , (IWorkbenchPreferenceContainer) getContainer(), null);
    link.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    
    link = new PreferenceLinkArea(area, SWT.NONE,
            "de.exam.common.preferences.CommonPreferencePage",
            "See <a>''{0}''</a> for settings concerning the automatic update."
          , (IWorkbenchPreferenceContainer) getContainer(), null);
    link.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    
    RCPTools.setExamHelp(workbench, getControl(), this);
    return area;
  }

  @Override
  public void init(IWorkbench workbench) {
    this.workbench = workbench;
  }

}
