/*
 * Wizard page that collects a target directory, a package and an export mode. createNamePart
 * builds the directory field and the package controls, and createDescriptionPart builds the radio
 * group. checkConstraint checks the directory, then the package, and sets an error status on the
 * first failure. The last directory lives in the wizard's dialog settings: getTargetDirectory
 * writes it, and createNamePart reads it. The mode lives in the plug-in preference store under
 * ExecutionFileGenerationMode and is read back by getGenerationMode.
 */
package de.vw.exam.client.execution.testrunner.actions.exportexecutionfile;

import de.vw.exam.client.common.wizards.page.NamePackageDescriptionWizardPage;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.utilities.util.util.Util;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for exporting execution files.<br>
 * Holds the target directory, the package to export and whether TestSuites or TestCampaigns are exported.
 */
class ExportPackageExecutionFilesWizardPage extends NamePackageDescriptionWizardPage {
   // ----------------------------------------------------------
   // Constants
   // ----------------------------------------------------------
   /** The file name setting for the last location. */
   private static final String LAST_LOCATION_KEY = "lastFileLoc";

   // ----------------------------------------------------------
   // Fields & Constructors and initializer
   // ----------------------------------------------------------
   /** Editor for the target directory. */
   private DirectoryFieldEditor targetDirFieldEditor;
   /** Radio group for the export mode. */
   protected RadioGroupFieldEditor exportModeFieldEditor;

   // ///////////////////////////////////////////////////////////
   /**
    * Create the page.
    */
   public ExportPackageExecutionFilesWizardPage(IStructuredSelection initialSelection) {
      super("Export Execution Files", initialSelection);
      setTitle(getName());
   }

   // ----------------------------------------------------------
   // overridden Methods
   // ----------------------------------------------------------
   @Override
   protected void createNamePart(Composite parent) {

      /*
       * Create controls
       */
      this.targetDirFieldEditor = new DirectoryFieldEditor("targetDirectory", "Target directory:", parent);
      Text targetDirText = targetDirFieldEditor.getTextControl(parent);
      targetDirText.setToolTipText("Select a target directory to export to.");
      // Registers the page itself as modify listener, so edits in the directory field notify the
      // page.
      targetDirText.addModifyListener(this);

      // read last selected dir from settings
      String filename = getDialogSettings().get(LAST_LOCATION_KEY);
      // Pre-fills the field with the directory saved by getTargetDirectory on an earlier finish;
      // nothing is set on first use.
      if (filename != null) {
         this.targetDirFieldEditor.setStringValue(filename);
      }
      createPackagePart(parent);
   }

   @Override
   protected void createDescriptionPart(Composite parent) {
      Composite container = new Composite(parent, SWT.NONE);
      GridData gd_c_twoWayHashmaps = new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1);

      container.setLayoutData(gd_c_twoWayHashmaps);
      container.setLayout(new GridLayout(1, false));

      // Builds one label/value row per mode, e.g. "TestSuites" with "TEST_SUITES"; the stored
      // value is the enum name so getGenerationMode can map it back with valueOf.
      String[][] labelsAndValues = new String[ExportPackageExecutionFilesMode.values().length][];
      int i = 0;
      for (ExportPackageExecutionFilesMode executionFileGenerationMode : ExportPackageExecutionFilesMode.values()) {
         labelsAndValues[i] = new String[2];
         labelsAndValues[i][0] = executionFileGenerationMode.getLiteral();
         labelsAndValues[i][1] = executionFileGenerationMode.name();
         i++;
      }

      this.exportModeFieldEditor = new RadioGroupFieldEditor("ExecutionFileGenerationMode", "Export execution files for", 1,
            labelsAndValues, container, true);

      Composite radioBoxControl = exportModeFieldEditor.getRadioBoxControl(container);
      radioBoxControl.setToolTipText("Select wheter to export all TestSuites or all TestCampaigns below the Export Package.");
      radioBoxControl.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
      // Binding the editor to the plug-in preference store before load preselects the mode chosen
      // last time.
      exportModeFieldEditor.setPreferenceStore(Activator.getDefault().getPreferenceStore());
      exportModeFieldEditor.load();
      exportModeFieldEditor.setPropertyChangeListener(new IPropertyChangeListener() {

         @Override
         public void propertyChange(PropertyChangeEvent event) {
            // Writes to the preference store only when the choice actually changes, keeping
            // getGenerationMode in step with the buttons.
            if (!event.getOldValue().equals(event.getNewValue())) {
               exportModeFieldEditor.store();
            }
         }
      });
      // Validates once right away so the page starts with a fitting status, e.g. an error when no
      // saved directory exists.
      checkConstraint(null);
   }

   @Override
   protected boolean checkConstraint(ModifyEvent e) {
      // A blank field counts as no directory; otherwise the path must name an existing directory,
      // not a file.
      File targetDir = Util.isEmpty(targetDirFieldEditor.getStringValue()) ? null : new File(targetDirFieldEditor
            .getStringValue());
      if (targetDir == null || !targetDir.exists() || !targetDir.isDirectory()) {
         IStatus status = new Status(IStatus.ERROR, "de.vw.exam.client.execution.testrunner", "Target directory does not exist or is not a directory.");
         setPageStatus(status, status);
         return false;
      }

      // The directory is checked first, so only one error is shown at a time; getPackage comes
      // from the base page.
      if (getPackage() == null) {
         IStatus status = new Status(IStatus.ERROR, "de.vw.exam.client.execution.testrunner", " Package must be selected.");
         setPageStatus(status, status);
         return false;
      }

      return true;
   }

   // ------------------------------------------------------------
   // Internal logic
   // ---------------

   /**
    * @return the target directory.
    */
   public File getTargetDirectory() {
      // Side effect: saves the path as the last location in the dialog settings, so the call from
      // performFinish is what remembers the directory.
      String filename = this.targetDirFieldEditor.getStringValue();
      // write to settings
      getDialogSettings().put(LAST_LOCATION_KEY, filename);
      return new File(filename);
   }

   /**
    * @return the selected export mode, read from the preference store.
    */
   public ExportPackageExecutionFilesMode getGenerationMode() {
      // Reads the preference store, not the radio widget; the value is an enum constant name as
      // written by the radio group.
      String value = Activator.getDefault().getPreferenceStore().getString("ExecutionFileGenerationMode");
      return ExportPackageExecutionFilesMode.valueOf(value);
   }

   public void store() {
      // Called from the wizard's dispose to persist the current radio choice.
      exportModeFieldEditor.store();
   }
}
