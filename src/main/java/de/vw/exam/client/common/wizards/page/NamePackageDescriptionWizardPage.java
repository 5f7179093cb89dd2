/*
 * Base wizard page that holds the chosen package, its display field and a help id, and drives
 * validation. createControl builds a three-column grid, lets subclasses add their name and
 * description parts, then validates once. Every edit the page listens to, and every package chosen
 * in the browse dialog, calls validate, which asks checkConstraint and clears the messages when
 * the input passes. Subclasses register the page as modify listener on their fields and call
 * createPackagePart themselves; the initial package comes from the selection given to the
 * constructor.
 */
package de.vw.exam.client.common.wizards.page;

import de.vw.exam.client.common.adapter.ExamAdapterManager;
import de.vw.exam.client.common.adapter.IElementTOAdapter;
import de.vw.exam.client.common.ui.DialogFactory;
import de.vw.exam.client.common.ui.dialog.ElementTreeSelectionDialog;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.base.PackageTO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.EnumSet;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page with a name part, a package chosen from the model server's packages and a
 * description part, laid out in three columns. Subclasses create the name and description parts
 * (calling {@link #createPackagePart(Composite)} where the package belongs) and check their input in
 * {@link #checkConstraint(ModifyEvent)}; the page re-checks on every edit it listens to and on every
 * package change.
 */
public abstract class NamePackageDescriptionWizardPage extends WizardPage implements ModifyListener {

    /** The chosen package, null if none. */
    private PackageTO selectedPackage;

    /** Shows the chosen package's name. */
    private Text packageText;

    /** The help context of the page, null if none. */
    private String helpId;

    /**
     * @param pageName the page's name
     * @param selection the workbench selection; a package in it (or an element adapting to a
     *            package) is the initial package
     */
    protected NamePackageDescriptionWizardPage(final String pageName, final IStructuredSelection selection) {
        super(pageName);
        // Taken before any control exists; showPackage puts it into the field once
        // createPackagePart runs.
        this.selectedPackage = packageOf(selection);
    }

    /**
     * Creates the three-column page: the name part, then the description part, and checks the
     * input once.
     */
    @Override
    public void createControl(final Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        // The package row uses three cells (label, field, button), so subclass parts must fill
        // rows of three cells to keep the grid aligned.
        composite.setLayout(new GridLayout(3, false));
        setControl(composite);
        createNamePart(composite);
        createDescriptionPart(composite);
        // The help id is read only here, so setHelp takes effect only if it is called before the
        // control is created.
        if (this.helpId != null) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, this.helpId);
        }
        // The first check passes a null event, so checkConstraint must accept null.
        validate(null);
    }

    /**
     * Re-checks the page after an edit.
     */
    @Override
    public void modifyText(final ModifyEvent e) {
        validate(e);
    }

    /**
     * Creates the name part in the three-column composite.
     *
     * @param parent the page's composite
     */
    protected abstract void createNamePart(Composite parent);

    /**
     * Creates the description part in the three-column composite.
     *
     * @param parent the page's composite
     */
    protected abstract void createDescriptionPart(Composite parent);

    /**
     * Checks the page's input. On a violation the implementation reports it with
     * {@link #setPageStatus(IStatus, IStatus)} and returns false.
     *
     * @param e the edit that triggered the check, null if none
     * @return true if the input is valid
     */
    protected abstract boolean checkConstraint(ModifyEvent e);

    /**
     * Creates the package row: a label, the chosen package's name and a button that opens a
     * chooser over the model server's packages.
     *
     * @param parent a three-column composite
     */
    protected void createPackagePart(final Composite parent) {
        final Label label = new Label(parent, SWT.NONE);
        label.setText("Package:");
        // Read-only: the package changes only through the browse dialog.
        this.packageText = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
        this.packageText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Shows the package taken from the constructor's selection, if there was one.
        showPackage();
        final Button browse = new Button(parent, SWT.PUSH);
        browse.setText("Browse...");
        browse.addListener(SWT.Selection, event -> choosePackage());
    }

    /**
     * Shows the more severe of two statuses as the page's message; an error makes the page
     * incomplete, anything else complete.
     *
     * @param nameStatus status of the name part
     * @param packageStatus status of the package part
     */
    protected void setPageStatus(final IStatus nameStatus, final IStatus packageStatus) {
        // On equal severity the name status wins. Example: a name WARNING and a package ERROR show
        // the package error and make the page incomplete.
        final IStatus status = nameStatus.getSeverity() >= packageStatus.getSeverity() ? nameStatus : packageStatus;
        switch (status.getSeverity()) {
            case IStatus.ERROR:
                // The plain message is cleared so that only the error shows.
                setMessage(null);
                setErrorMessage(status.getMessage());
                setPageComplete(false);
                break;
            case IStatus.WARNING:
                setErrorMessage(null);
                setMessage(status.getMessage(), IMessageProvider.WARNING);
                setPageComplete(true);
                break;
            case IStatus.INFO:
                setErrorMessage(null);
                setMessage(status.getMessage(), IMessageProvider.INFORMATION);
                setPageComplete(true);
                break;
            // OK and every other severity clear both messages and complete the page.
            default:
                setErrorMessage(null);
                setMessage(null);
                setPageComplete(true);
                break;
        }
    }

    /**
     * @return the chosen package, null if none
     */
    public PackageTO getPackage() {
        return this.selectedPackage;
    }

    /**
     * @param helpId the help context of the page, attached when the page's control is created
     */
    public void setHelp(final String helpId) {
        this.helpId = helpId;
    }

    private void validate(final ModifyEvent e) {
        // On a violation nothing happens here, because checkConstraint has already reported it;
        // messages from a failed check are cleared only by a later passing check.
        if (checkConstraint(e)) {
            setPageStatus(Status.OK_STATUS, Status.OK_STATUS);
        }
    }

    private void choosePackage() {
        // The validator accepts exactly one package. The tree shows only PACKAGE elements, so
        // packages below elements of other kinds are out of reach. The null key turns off
        // remembering.
        final ElementTreeSelectionDialog dialog = DialogFactory.createElementTreeSelectionDialog(getShell(),
                selection -> selection.length == 1 && selection[0] instanceof PackageTO
                        ? Status.OK_STATUS
                        : Status.error("Please select a package."),
                EnumSet.of(ElementKind.PACKAGE), false, null);
        // With a single open project, the project level is left out and the packages start at the
        // top.
        dialog.setExcludeProjectIfUnambiguous(true);
        dialog.setTitle("Select Package");
        if (this.selectedPackage != null) {
            // The dialog maps this package by its id to the tree's own object before opening.
            dialog.setInitialSelection(this.selectedPackage);
        }
        // Cancelling keeps the previous package and skips validation.
        if (dialog.open() == Window.OK) {
            // The cast holds because the validator lets the dialog confirm only a single
            // PackageTO.
            this.selectedPackage = (PackageTO) dialog.getFirstResult();
            showPackage();
            validate(null);
        }
    }

    private void showPackage() {
        // The field is null until createPackagePart runs, and stays null if a subclass never
        // creates the package part; the chosen package is still kept.
        if (this.packageText != null) {
            this.packageText.setText(this.selectedPackage == null ? "" : this.selectedPackage.getName().getDisplayText());
        }
    }

    private static PackageTO packageOf(final IStructuredSelection selection) {
        // A null selection gives no first element.
        final Object first = selection == null ? null : selection.getFirstElement();
        if (first instanceof PackageTO) {
            return (PackageTO) first;
        }
        // Anything that is not a package is asked for an IElementTOAdapter; only an adapted
        // PackageTO counts, and everything else leaves no initial package.
        final IElementTOAdapter adapter = (IElementTOAdapter) ExamAdapterManager.getAdapter(first, IElementTOAdapter.class);
        final ModelElementTO element = adapter == null ? null : adapter.adapt(first);
        return element instanceof PackageTO ? (PackageTO) element : null;
    }
}
