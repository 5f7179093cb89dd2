/*
 * Builds the preference page for the test-run console: three groups of field editors bound to keys
 * in the plug-in's preference store. The groups cover console size and font, one color per log
 * level for each of three log sources, and which details each log entry shows. The workbench calls
 * init first, which keeps the workbench used afterwards to attach help; createFieldEditors then
 * builds the groups in order. Because every editor is registered with addField, the base page
 * loads each value from the store when shown and writes them back when the user applies or
 * confirms.
 */
package de.vw.exam.client.execution.testrunner.preferences;

import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.utilities.util.rcp.RCPTools;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FontFieldEditor;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ConsolePreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Set by init and read only in createFieldEditors to attach the help context.
	 */
	private IWorkbench workbench;

	public ConsolePreferencePage() {
		// GRID style makes the base page place each editor's label and controls in grid columns.
		// The store set here is the one every editor added below reads from and writes to, so it
		// must be in place before the page's contents are created.
		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription("Preferences for the TestRun console.");
	}

	@Override
	public void init(IWorkbench workbench) {
		this.workbench = workbench;
	}

	@Override
	protected void createFieldEditors() {
		// The three groups are created in this order, which is the order they appear in the
		// parent.
		Composite parent = getFieldEditorParent();
		final GridLayout layout = new GridLayout(1, false);
		parent.setLayout(layout);

		createGeneralFields(parent);
		createColorFieldsGroup(parent);
		createLogEntryFields(parent);

		// Runs after all editors exist, handing the workbench kept by init, the page's control and
		// the page itself to the shared help helper.
		RCPTools.setExamHelp(workbench, getControl(), this);
	}

	/**
	 * Create general fields for entry width, max buffer size and font.
	 */
	private void createGeneralFields(Composite parent) {
		// Each field editor installs its own GridLayout on the group when constructed, so the
		// layout set here only lasts until the first editor is added; the intended layout is set
		// again at the end of the method.
		Group g2 = new Group(parent, SWT.NONE);
		g2.setLayout(new GridLayout(4, false));
		g2.setText("General");
		g2.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		// The last argument limits the text to 6 characters, so the largest buffer size that can
		// be typed is 999999; the width field below keeps the editor's default limit.
		IntegerFieldEditor consoleBuffer =
				new IntegerFieldEditor(PreferenceConstants.P_CONSOLE_BUFFER, "&Console buffer size [char]:", g2, 6);
		addField(consoleBuffer);
		IntegerFieldEditor consoleWidth =
				new IntegerFieldEditor(PreferenceConstants.P_CONSOLE_WIDTH, "&Maximum line width [char]:", g2);
		addField(consoleWidth);
		FontFieldEditor font = new FontFieldEditor(PreferenceConstants.P_CONSOLE_FONT, "&Font:", g2);
		addField(font);

		// Applied after the editors for the reason above: three columns, with 5-pixel margins that
		// GridLayout adds to its default marginWidth and marginHeight of 5, so each side ends up
		// 10 pixels from the group border.
		g2.setLayout(createLayout(3, 5, 5, 5, 5));
	}

	/**
	 * Creates the group containing the log level color fields.
	 */
	private void createColorFieldsGroup(Composite parent) {
		Group g = new Group(parent, SWT.NONE);
		g.setLayout(new GridLayout(4, false));
		g.setText("Log entry colors");
		g.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

		// create headers for color fields
		Label label = new Label(g, SWT.FILL);
		// The header labels span 2 + 3 + 3 + 2 = 10 columns, matching the ten columns set on the
		// group at the end of this method.
		label.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false, 2, 1));

		label = new Label(g, SWT.FILL);
		label.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false, 3, 1));
		label.setText("TEST_CTRL   ");

		label = new Label(g, SWT.FILL);
		label.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false, 3, 1));
		label.setText("TEST_LOGIC  ");

		label = new Label(g, SWT.FILL);
		label.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false, 2, 1));
		label.setText("LIB_CTRL    ");

		// The color editors are created before the final layout is set, because each of them
		// replaces the group's layout when constructed.
		createColorFields(g);
		g.setLayout(createLayout(10, 5, 5, 5, 5));
	}

	/**
	 * Create color fields.
	 */
	private void createColorFields(Group g) {
		// INTERNAL colors
		Label label = new Label(g, SWT.FILL);
		// Each row is a level label followed by three color editors with empty labels, in the same
		// source order as the header: TEST_CTRL, TEST_LOGIC, LIB_CTRL; reordering a row without
		// the header puts colors under the wrong column.
		label.setText("&Loglevel INTERNAL:");
		addField(new ColorFieldEditor(PreferenceConstants.P_LOGLEVEL_TEST_CTRL_COLOR_INTERNAL, "", g));
		addField(new ColorFieldEditor(PreferenceConstants.P_LOGLEVEL_TEST_LOGIC_COLOR_INTERNAL, "", g));
		addField(new ColorFieldEditor(PreferenceConstants.P_LOGLEVEL_LIB_CTRL_COLOR_INTERNAL, "", g));

		// DEBUG colors
		label = new Label(g, SWT.FILL);
		label.setText("&Loglevel DEBUG:");
		addField(new ColorFieldEditor(PreferenceConstants.P_LOGLEVEL_TEST_CTRL_COLOR_DEBUG, "", g));
		addField(new ColorFieldEditor(PreferenceConstants.P_LOGLEVEL_TEST_LOGIC_COLOR_DEBUG, "", g));
		addField(new ColorFieldEditor(PreferenceConstants.P_LOGLEVEL_LIB_CTRL_COLOR_DEBUG, "", g));

		// INFO colors
		label = new Label(g, SWT.FILL);
		label.setText("&Loglevel INFO:");
		addField(new ColorFieldEditor(PreferenceConstants.P_LOGLEVEL_TEST_CTRL_COLOR_INFO, "", g));
		addField(new ColorFieldEditor(PreferenceConstants.P_LOGLEVEL_TEST_LOGIC_COLOR_INFO, "", g));
		addField(new ColorFieldEditor(PreferenceConstants.P_LOGLEVEL_LIB_CTRL_COLOR_INFO, "", g));

		// WARNING colors
		label = new Label(g, SWT.FILL);
		label.setText("&Loglevel WARNING:");
		addField(new ColorFieldEditor(PreferenceConstants.P_LOGLEVEL_TEST_CTRL_COLOR_WARNING, "", g));
		addField(new ColorFieldEditor(PreferenceConstants.P_LOGLEVEL_TEST_LOGIC_COLOR_WARNING, "", g));
		addField(new ColorFieldEditor(PreferenceConstants.P_LOGLEVEL_LIB_CTRL_COLOR_WARNING, "", g));

		// ERROR colors
		label = new Label(g, SWT.FILL);
		label.setText("&Loglevel ERROR:");
		addField(new ColorFieldEditor(PreferenceConstants.P_LOGLEVEL_TEST_CTRL_COLOR_ERROR, "", g));
		addField(new ColorFieldEditor(PreferenceConstants.P_LOGLEVEL_TEST_LOGIC_COLOR_ERROR, "", g));
		addField(new ColorFieldEditor(PreferenceConstants.P_LOGLEVEL_LIB_CTRL_COLOR_ERROR, "", g));

	}
	
	/**
	 * Create field for setting log entry details.
	 */
	private void createLogEntryFields(Composite parent) {
		// No layout is set before the editors, since they install their own; it is replaced at the
		// end of the method.
		Group g3 = new Group(parent, SWT.NONE);
		g3.setText("Log entry details");
		g3.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		// Boolean editors store true or false under their key; the integer editor accepts whole
		// numbers only, and the page shows an error and cannot be saved while that field holds
		// anything else.
		BooleanFieldEditor showExceptionLinks = new BooleanFieldEditor(PreferenceConstants.SHOW_EXCEPTION_LINKS, "Show exception links", g3);
		addField(showExceptionLinks);
		BooleanFieldEditor showThreadId = new BooleanFieldEditor(PreferenceConstants.CONSOLE_DISPLAY_THREADID, "Show &thread ID", g3);
		addField(showThreadId);
		BooleanFieldEditor showCategory = new BooleanFieldEditor(PreferenceConstants.CONSOLE_DISPLAY_CATEGORY, "Show &category", g3);
		addField(showCategory);
		IntegerFieldEditor srcCharWidth = new IntegerFieldEditor(PreferenceConstants.CONSOLE_DISPLAY_SOURCE_WIDTH, "&Source characters width:", g3);
		addField(srcCharWidth);
		// Built by hand instead of with createLayout because it also needs makeColumnsEqualWidth,
		// which gives the three columns the same width.
		GridLayout gr = new GridLayout();
		gr.marginTop=5;
		gr.marginBottom=5;
		gr.marginLeft=5;
		gr.marginRight=5;
		gr.makeColumnsEqualWidth=true;
		gr.numColumns=3;
		g3.setLayout(gr);
	}

	/**
	 * Creates a new GridLayout according to the given parameters.
	 */
	private static GridLayout createLayout(int numColumns, int marginTop, int marginBottom, int marginLeft, int marginRight) {
		// These margins add to GridLayout's default 5-pixel marginWidth and marginHeight, and
		// columns are not forced to equal width.
		final GridLayout layout = new GridLayout(numColumns, false);
		layout.marginTop = marginTop;
		layout.marginBottom = marginBottom;
		layout.marginLeft = marginLeft;
		layout.marginRight = marginRight;
		return layout;
	}
}
