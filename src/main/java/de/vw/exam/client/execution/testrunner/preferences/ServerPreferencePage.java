/*
 * Shows the runner's server name and port as field editors bound to the plugin store. The page
 * loads both values from the store and writes them back on OK, where Preferences.getServerName and
 * getServerPort read them.
 */
package de.vw.exam.client.execution.testrunner.preferences;

import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.utilities.util.rcp.RCPTools;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Declaration of the EXAM Testrunner server connection preferences.
 */
public class ServerPreferencePage
extends FieldEditorPreferencePage
implements IWorkbenchPreferencePage {

    private IWorkbench workbench;

    /**
     * Constructor.
     */
    public ServerPreferencePage() {
        super(GRID);
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
        setDescription("Preferences for the XML-RPC connection to the Runner.");
    }

    @Override
    public void createFieldEditors() {
        // Runner-preferences
        addField(new StringFieldEditor("RunnerServerNamePreference", "&Server name:", getFieldEditorParent()));
        // IntegerFieldEditor accepts only whole-number text; no range is set here.
        addField(new IntegerFieldEditor("RunnerServerPortPreference", "&Server port:", getFieldEditorParent()));

        // set the help context
        RCPTools.setExamHelp(workbench, getControl(), this);
    }

    @Override
    public void init(IWorkbench workbench) {
        this.workbench = workbench;
    }
}
