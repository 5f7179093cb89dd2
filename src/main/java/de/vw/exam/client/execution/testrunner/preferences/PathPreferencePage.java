/*
 * Edits three path settings in the plug-in's preference store: a list of runtime search paths, the
 * SystemConfiguration directory and the Python executable. Each editor loads from and saves to the
 * key named in PreferenceConstants.
 */
package de.vw.exam.client.execution.testrunner.preferences;

import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.utilities.util.rcp.RCPTools;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.PathEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PathPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    private IWorkbench workbench;

	public PathPreferencePage() {
		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription("Path settings for the location of the modules (pCode, dll) required by the pRunner.");
	}

	@Override
	public void createFieldEditors() {
		// The list is saved as one string, with the entries joined by the platform path separator.
		PathEditor runtimePathes = new PathEditor(PreferenceConstants.P_RUNTIME_PATHES, "&Runtime paths:",
		        "Add new path for the Runtime Paths.", getFieldEditorParent());
		addField(runtimePathes);

		DirectoryFieldEditor sysConfigFields = new DirectoryFieldEditor(
		        PreferenceConstants.P_SYSTEMCONFIGURATION_PATH, "&Path to SystemConfiguration:", getFieldEditorParent());
		addField(sysConfigFields);

		// true requires an absolute path; a relative one marks the field invalid and blocks
		// saving.
		FileFieldEditor pythonExeEditor = new FileFieldEditor(PreferenceConstants.P_PYTHON_EXE,
		        "&Path to Python.exe:", true, getFieldEditorParent());
		addField(pythonExeEditor);

		RCPTools.setExamHelp(workbench, getControl(), this);
	}

	@Override
	public void init(IWorkbench workbench) {
	    this.workbench = workbench;
	}
}
