/*
 * Builds the test-runner settings page from field editors placed in four titled groups: execution
 * file, pRunner restarts, test-run control and analysis data. Each editor is bound to a key in the
 * plugin store, so the page loads its values from the store and writes them back on OK.
 * PreferenceInitializer supplies the defaults.
 */
package de.vw.exam.client.execution.testrunner.preferences;

import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.utilities.util.rcp.RCPTools;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Declaration of the EXAM Testrunner Preferences.
 */
public class TestRunnerPreferencePage
extends FieldEditorPreferencePage
implements IWorkbenchPreferencePage {
	/**
	 * Pixel margin on each side of every group, added to GridLayout's default margin width and
	 * height.
	 */
	private static final int LAYOUT_MARGIN = 2;

    private IWorkbench workbench;
    private FieldEditor codePathFieldEditor = null;

    /**
     * Constructor.
     */
    public TestRunnerPreferencePage() {

        super(GRID);
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
        setDescription("Preferences for the EXAM testrunner.");
    }

    @Override
    public void createFieldEditors() {
    	Composite parent = getFieldEditorParent();
        parent.setLayout(new GridLayout(1, true));
        
        Group executionFileGroup = new Group(parent, SWT.NONE);
        executionFileGroup.setText("Execution file");
        executionFileGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
        addField(new BooleanFieldEditor("SaveExchangefileQuestion", "&Ask before saving the execution file",
        	executionFileGroup));
        codePathFieldEditor = new BooleanFieldEditor("SaveCodepathInExecutionXML", "Store code path in execution file",
        	executionFileGroup);
        addField(codePathFieldEditor);
        
        // Set only after the group's editors are created, because each FieldEditor installs its
        // own GridLayout on its parent; this call replaces it with the one-column layout from
        // createLayout.
        executionFileGroup.setLayout(createLayout());
        
        Group runnerGroup = new Group(parent, SWT.NONE);
        runnerGroup.setText("pRunner");
        runnerGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
        addField(new BooleanFieldEditor("RestartRunnerPreference", 
        	"&Restart pRunner if it is not responding", runnerGroup));
        
        // The integer editor gets its own composite, so its label and text keep the two-column
        // layout the editor installs there while the group stays one column.
        Composite comp = new Composite(runnerGroup, SWT.NONE);
        comp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        IntegerFieldEditor editor = new IntegerFieldEditor("RestartRunnerThreshold", 
        	"Maximum &number of restarts (-1 = unlimited):", comp, 4);
        // -1 is allowed for unlimited restarts, as the label says. Any value outside -1 to 9999
        // makes the editor, and with it the page, invalid.
        editor.setValidRange(-1, 9999);
        addField(editor);
        addField(new BooleanFieldEditor("RestartRunnerAfterSuite", 
        	"Restart pRunner after every TestSuite", runnerGroup));
        
        runnerGroup.setLayout(createLayout());
        
        Group suspendGroup = new Group(parent, SWT.NONE);
        suspendGroup.setText("Control testrun");
        suspendGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
        addField(new BooleanFieldEditor("DisableSuspendContinue", "&Disable suspend/continue testrun",
        		suspendGroup));
        addField(new BooleanFieldEditor("AppendInfoTestAsStop", "Append &INFO-test on stop", suspendGroup));
        
        suspendGroup.setLayout(createLayout());
        
        Group analysisReplayGroup = new Group(parent, SWT.NONE);
        analysisReplayGroup.setText("AnalysisReplay");
        analysisReplayGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
        addField(new BooleanFieldEditor("RecordAnalysisData", "Record analysis data",
        		analysisReplayGroup));
        
        analysisReplayGroup.setLayout(createLayout());

        // set the help context
        RCPTools.setExamHelp(workbench, getControl(), this);
    }
    
    /**
     * Each group gets a new GridLayout with the default single column and a small margin on every
     * side.
     */
    private static Layout createLayout() {
    	GridLayout layout = new GridLayout();
       	layout.marginTop = LAYOUT_MARGIN;
    	layout.marginBottom = LAYOUT_MARGIN;
    	layout.marginLeft = LAYOUT_MARGIN;
    	layout.marginRight = LAYOUT_MARGIN;
    	return layout;
    }

    @Override
    public void init(IWorkbench workbench) {
        this.workbench = workbench;
    }
}
