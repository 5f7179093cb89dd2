/*
 * Eclipse export wizard that shows one page for choosing a package, a target directory and an
 * export mode, then runs the export as a background job. The workbench calls init first, which
 * stores the selection that addPages hands to the page. On Finish the page supplies package,
 * directory and mode to the job, and on dispose the page writes its radio choice to the preference
 * store. Dialog settings live in one persistent section shared by every opening of the wizard.
 */
package de.vw.exam.client.execution.testrunner.actions.exportexecutionfile;

import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.utilities.util.rcp.RCPTools;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class ExportPackageExecutionFilesWizard extends Wizard implements IExportWizard {
   // ----------------------------------------------------------
   // Constants
   // ----------------------------------------------------------
   /** The name of the dialog settings section. */
   private static final String DS_SECTION = "ExportPackageExWizard";

   // ----------------------------------------------------------
   // Fields & Constructors and initializer
   // ----------------------------------------------------------
   /** The TestStructure Selection. */
   private IStructuredSelection currentSelection;
   /** Help id. */
   private String helpID;
   /** Page. */
   private ExportPackageExecutionFilesWizardPage page;

   // ////////////////////////////////////////////////////////////
   /**
    * Create the wizard.
    */
   public ExportPackageExecutionFilesWizard() {
      // Reuses the settings section if it exists, so values such as the last target directory
      // survive between openings; it is created only the first time.
      IDialogSettings workbenchSettings = Activator.getDefault().getDialogSettings();
      IDialogSettings section = workbenchSettings.getSection(DS_SECTION);
      if (section == null) {
         section = workbenchSettings.addNewSection(DS_SECTION);
      }
      this.setDialogSettings(section);
      // Help context id built from the simple class name, e.g.
      // de.vw.exam.client.assistance.help.ExportPackageExecutionFilesWizard; a subclass would get
      // its own name.
      this.helpID = "de.vw.exam.client.assistance.help." + getClass().getSimpleName();
   }

   // ----------------------------------------------------------
   // overridden Methods
   // ----------------------------------------------------------
   /**
    * {@inheritDoc} Adds pages to the wizard.
    */
   @Override
   public void addPages() {
      page = new ExportPackageExecutionFilesWizardPage(currentSelection);
      page.setDescription("Export Execution Files for the TestSuites or TestCampaigns contained in the selected Package or its subpackages.");
      addPage(page);
      page.setHelp(getHelpID());
   }

   /**
    * {@inheritDoc} This method is called when 'Finish' button is pressed in the wizard. Schedules a user job that exports the
    * execution files.
    */
   @Override
   public boolean performFinish() {
      // The mode comes from the preference store, which the page keeps up to date as the radio
      // choice changes.
      final ExportPackageExecutionFilesMode executionFileGenerationMode = page.getGenerationMode();

      ExportPackageExecutionFilesJob job = new ExportPackageExecutionFilesJob(page.getPackage(), page.getTargetDirectory(),
            executionFileGenerationMode);
      // As a user job its progress is shown to the user; returning true closes the wizard at once
      // while the export runs asynchronously.
      job.setUser(true);
      job.schedule();
      return true;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void init(IWorkbench workbench, IStructuredSelection currentSel) {
      this.currentSelection = currentSel;
      this.setWindowTitle("Export Execution Files");
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void createPageControls(Composite pageContainer) {
      super.createPageControls(pageContainer);
      RCPTools.setExamHelp(getContainer().getShell(), helpID);
   }

   /**
    * @return the help id for this wizard.
    */
   protected String getHelpID() {
      return this.helpID;
   }

   @Override
   public void dispose() {
      // Persists the radio selection so the next opening starts with it, and does so before
      // super.dispose, which disposes the pages.
      page.store();
      super.dispose();
   }
}
