package de.vw.exam.client.execution.testrunner.view.exchangefile;

import de.vw.exam.client.common.ui.commands.DisplayHelpAction;
import de.vw.exam.client.utilities.util.rcp.RCPTools;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Abstract implementation for property sections.
 *
 *
 */
public abstract class AbstractBasePropertySection extends AbstractPropertySection {
  /*
   * (non-Javadoc)
   *
   * @see
   * org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#createControls
   * (org.eclipse.swt.widgets.Composite,
   * org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage)
   */
  @Override
  public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
    super.createControls(parent, aTabbedPropertySheetPage);

    // Runs after the base controls exist, so help is attached to the already populated parent.
    RCPTools.setExamHelp(parent, this);
  }

  /**
   * Add help action to context tool bar of <code>form</code>.
   * 
   * @param form
   *           form instance
   * @param helpContext
   *           help context class, its simple name is used as help context id
   */
  public static void addHelpActionToToolBarManager(Form form, Class<?> helpContext) {
    // Only the simple name is used, so a class FooSection gives
    // "de.vw.exam.client.assistance.help.FooSection"; classes with equal simple names in different
    // packages share one help context.
    final String helpContextId = helpContext.getSimpleName();
    final IAction action = new DisplayHelpAction("de.vw.exam.client.assistance.help." + helpContextId);

    form.getToolBarManager().add(action);
  }
}
