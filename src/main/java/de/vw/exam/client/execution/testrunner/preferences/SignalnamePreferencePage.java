/*
 * Lets the user choose how signals are named, storing one of four int codes under
 * SignalnamesPolicy and, for the transform mode, a pattern under SignalnamesTransformPattern.
 * createContents builds four radio buttons plus a label and text field, then
 * initializeFromPreferences selects the stored mode. Every selection change runs handleSelection,
 * which leaves exactly one button on and enables the pattern field only in transform mode. It then
 * runs checkPage, which blocks OK while the transform pattern is blank. performOk writes the
 * chosen code and the trimmed pattern back.
 */
package de.vw.exam.client.execution.testrunner.preferences;

import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.utilities.util.rcp.RCPTools;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SignalnamePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    /**
     * These codes are what the store holds, and 0 is also PreferenceInitializer's default; the
     * values must stay stable so that stored settings still load.
     */
    public static final int SHORTNAMES = 0;

    public static final int FULLSCOPEDNAMES = 1;

    public static final int TRANSFORM = 2;

    public static final int SHORTNAMES_MAPPED_VARNAMES = 3;

    /**
     * Set by init and used only to attach the help context.
     */
    private IWorkbench workbench;

    private Button useShortnames;

    private Button useSignalnames;

    private Button useSignalSimVarNames;

    private Button useTransform;

    private Label transformLabel;

    private Text transformText;

    public SignalnamePreferencePage() {
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
        setDescription("Name to use for signals:");
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite inner = new Composite(parent, SWT.NONE);
        inner.setLayout(new GridLayout(2, false));
        inner.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        useShortnames = new Button(inner, SWT.RADIO);
        useShortnames.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        useShortnames.setText("Shortname");
        // A programmatic setSelection does not deselect sibling radio buttons. So after
        // initializeFromPreferences selects the stored mode, two buttons can be on at once until
        // handleSelection clears the extra one.
        useShortnames.setSelection(true);
        useShortnames.addSelectionListener(new SelectionAdapter() {
            @Override
            @SuppressWarnings("synthetic-access")
            public void widgetSelected(SelectionEvent e) {
                handleSelection();
            }
        });

        useSignalnames = new Button(inner, SWT.RADIO);
        useSignalnames.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        useSignalnames.setText("Full scoped name");
        useSignalnames.setSelection(false);
        useSignalnames.addSelectionListener(new SelectionAdapter() {
            @Override
            @SuppressWarnings("synthetic-access")
            public void widgetSelected(SelectionEvent e) {
                handleSelection();
            }
        });

        useSignalSimVarNames = new Button(inner, SWT.RADIO);
        useSignalSimVarNames.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        useSignalSimVarNames.setText("Shortname and signal name");
        useSignalSimVarNames.setSelection(false);
        useSignalSimVarNames.addSelectionListener(new SelectionAdapter() {
            @Override
            @SuppressWarnings("synthetic-access")
            public void widgetSelected(SelectionEvent e) {
                handleSelection();
            }
        });

        useTransform = new Button(inner, SWT.RADIO);
        useTransform.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        useTransform.setText("Transform");
        useTransform.setSelection(false);
        useTransform.addSelectionListener(new SelectionAdapter() {
            @Override
            @SuppressWarnings("synthetic-access")
            public void widgetSelected(SelectionEvent e) {
                handleSelection();
            }
        });

        // The label and text share one row of the two-column grid, while each radio button spans
        // both columns.
        transformLabel = new Label(inner, SWT.NONE);
        transformLabel.setText("Transformation rule: ");
        transformLabel.setEnabled(false);

        transformText = new Text(inner, SWT.BORDER);
        transformText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        transformText.setEnabled(false);
        // Revalidates on every keystroke, so the error appears or clears as the pattern is typed.
        transformText.addModifyListener(new ModifyListener() {
            @Override
            @SuppressWarnings("synthetic-access")
            public void modifyText(ModifyEvent e) {
                checkPage();
            }
        });

        // Runs only after every widget exists, because handleSelection touches all of them.
        initializeFromPreferences();
        RCPTools.setExamHelp(workbench, getControl(), this);

        return inner;
    }

    @Override
    public void init(IWorkbench w) {
        workbench = w;
    }

    /**
     * Picks the winner by a fixed precedence: transform, then full scoped names, then short name
     * with signal name, and short names otherwise. Example: stored mode 1 leaves both the
     * short-name button (selected at creation) and the full-scoped button on; the second branch
     * wins and clears short names.
     */
    protected void handleSelection() {
        if (useTransform.getSelection()) {
            useShortnames.setSelection(false);
            useSignalnames.setSelection(false);
            useSignalSimVarNames.setSelection(false);
            transformLabel.setEnabled(true);
            transformText.setEnabled(true);
        } else if (useSignalnames.getSelection()) {
            useShortnames.setSelection(false);
            useTransform.setSelection(false);
            useSignalSimVarNames.setSelection(false);
            transformLabel.setEnabled(false);
            transformText.setEnabled(false);
        } else if (useSignalSimVarNames.getSelection()) {
            useSignalnames.setSelection(false);
            useShortnames.setSelection(false);
            useTransform.setSelection(false);
            transformLabel.setEnabled(false);
            transformText.setEnabled(false);
        } else {
            useShortnames.setSelection(true);
            useSignalnames.setSelection(false);
            useSignalSimVarNames.setSelection(false);
            useTransform.setSelection(false);
            transformLabel.setEnabled(false);
            transformText.setEnabled(false);
        }

        checkPage();
    }

    protected void checkPage() {
        boolean valid = true;
        // Clears any earlier message first, so fixing the pattern or switching to another mode
        // removes the error.
        setErrorMessage(null);

        if (useTransform.getSelection()) {
            // Whitespace alone counts as blank, so "  " is rejected; the other modes never fail.
            // setValid(false) lets the preference dialog disable OK.
            if ("".equals(transformText.getText().trim())) {
                setErrorMessage("Please specify a valid transformation pattern.");
                valid = false;
            }
        }

        setValid(valid);
    }

    private void initializeFromPreferences() {
        IPreferenceStore store = getPreferenceStore();
        // The default branch covers 0 and any unknown code, so a stored 7 shows short names.
        int mode = store.getInt("SignalnamesPolicy");
        switch (mode) {
            case SignalnamePreferencePage.TRANSFORM:
                useTransform.setSelection(true);
                break;

            case SignalnamePreferencePage.FULLSCOPEDNAMES:
                useSignalnames.setSelection(true);
                break;

            case SignalnamePreferencePage.SHORTNAMES_MAPPED_VARNAMES:
                useSignalSimVarNames.setSelection(true);
                break;

            default:
                useShortnames.setSelection(true);
                break;
        }

        // The pattern is loaded in every mode, so switching to Transform shows the saved text.
        transformText.setText(getPreferenceStore().getString("SignalnamesTransformPattern"));
        handleSelection();
    }

    @Override
    protected void performDefaults() {
        // the other options take precedence in handleSelection, so clear them first
        useSignalnames.setSelection(false);
        useSignalSimVarNames.setSelection(false);
        useTransform.setSelection(false);
        // Only the mode is reset; the pattern text keeps its current content.
        useShortnames.setSelection(true);
        handleSelection();
    }

    @Override
    public boolean performOk() {
        // handleSelection has already left exactly one button on, so only one branch applies.
        if (useShortnames.getSelection()) {
            getPreferenceStore().setValue("SignalnamesPolicy", SignalnamePreferencePage.SHORTNAMES);
        } else if (useSignalnames.getSelection()) {
            getPreferenceStore().setValue("SignalnamesPolicy", SignalnamePreferencePage.FULLSCOPEDNAMES);
        } else if (useSignalSimVarNames.getSelection()) {
            getPreferenceStore().setValue("SignalnamesPolicy", SignalnamePreferencePage.SHORTNAMES_MAPPED_VARNAMES);
        } else if (useTransform.getSelection()) {
            getPreferenceStore().setValue("SignalnamesPolicy", SignalnamePreferencePage.TRANSFORM);
        }

        // The pattern is saved trimmed whatever mode is chosen, so it survives a switch away from
        // Transform.
        getPreferenceStore().setValue("SignalnamesTransformPattern", transformText.getText().trim());

        return super.performOk();
    }
}
