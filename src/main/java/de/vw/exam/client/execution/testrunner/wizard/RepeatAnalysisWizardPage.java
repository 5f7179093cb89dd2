/*
 * Builds a wizard page where the user checks analysis test flows of a report in a tree, picks an
 * EXAM model project from a combo and may choose an admin suite through a server-backed tree
 * dialog. createControl lays out the three widget groups and then calls init. init pre-checks the
 * given entities inside a read transaction, fills the combo with all EXAM-nature projects, selects
 * the open ones and restores the last admin suite by its stored uuid. Every tree check, combo
 * change and admin suite choice runs checkComplete, which sets the error or info message and the
 * page-complete flag. The wizard reads the result through the getters for flows, pCode path, model
 * name and admin suite.
 */
package de.vw.exam.client.execution.testrunner.wizard;

import de.vw.exam.client.common.ui.DialogFactory;
import de.vw.exam.client.common.ui.dialog.ElementTreeSelectionDialog;
import de.vw.exam.client.common.ui.viewer.AdvancedContainerCheckedTreeViewer;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.wizard.provider.AnalysisReportContentProvider;
import de.vw.exam.client.execution.testrunner.wizard.provider.AnalysisReportModelEntityLabelProvider;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.project.ProjectConfigurationHelper;
import de.vw.exam.client.utilities.util.project.ProjectHelper;
import de.vw.exam.shared.ws1.base.TestSuiteTO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;
import de.vw.exam.shared.ws1.browser.TestSuiteBrowserTO;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * Page to choose a list of analysis test flows from a given {@link Report} to execute again.
 */
public class RepeatAnalysisWizardPage extends AbstractTestrunnerWizardPage {
    /**
     * Report whose entities form the tree's input; it is set once in the constructor.
     */
    private Report report;
    /**
     * Entities to pre-check in init; an empty collection skips all of init's setup.
     */
    private Collection<ReportModelEntity> initialSelection;
    /**
     * Currently chosen admin suite, null when none; only setAdminSuite changes it, so the text
     * field stays in step with it.
     */
    private TestSuiteBrowserTO adminSuite;
    protected AdvancedContainerCheckedTreeViewer analysisTreeViewer;
    protected Text adminSuiteText;
    protected ComboViewer modelCombo;

    public RepeatAnalysisWizardPage(Report report, Collection<ReportModelEntity> initialSelection) {
        super("RepeatAnalysisFlowSelectionPage", "Repeat Analysis", Activator.getImageDescriptor("icons/wizban/run_wiz.gif"));
        this.report = report;
        this.initialSelection = initialSelection;
        // The page starts incomplete; only checkComplete can mark it complete, once flows and a
        // model are selected.
        this.setPageComplete(false);
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(1, false));
        this.setControl(container);

        analysisTreeViewer = new AdvancedContainerCheckedTreeViewer(container, SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL);
        analysisTreeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        analysisTreeViewer.setContentProvider(new AnalysisReportContentProvider());
        analysisTreeViewer.setLabelProvider(new AnalysisReportModelEntityLabelProvider());
        // The report is wrapped so it acts as the hidden root; the content provider supplies the
        // children shown in the tree.
        analysisTreeViewer.setInput(new InputRootTreeViewerInput<>(report));
        // Each check or uncheck re-runs validation, so unchecking the last flow makes the page
        // incomplete again.
        analysisTreeViewer.addCheckStateListener(new ICheckStateListener() {
            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {
                checkComplete();
            }
        });

        Group pCodeGroup = new Group(container, SWT.NONE);
        pCodeGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        pCodeGroup.setText("pCode");
        pCodeGroup.setLayout(new GridLayout(2, false));
        Label label = new Label(pCodeGroup, SWT.NONE);
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        label.setText("From Model:");

        modelCombo = new ComboViewer(pCodeGroup, SWT.NONE);
        modelCombo.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        modelCombo.getControl().setToolTipText("The selected EXAM Model's pCode path must contain the python code, which generated the report you are repeating here.");
        modelCombo.setContentProvider(new ArrayContentProvider());
        modelCombo.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                // The combo's input is an array of IProject, so each item is labelled by its
                // project name.
                return ((IProject)element).getName();
            }
        });
        // An admin suite can only come from an open model, so switching to a closed model, or to
        // no model, drops any chosen suite before revalidating.
        modelCombo.getCombo().addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
                if (!isSelectedModelOpen()) {
                    RepeatAnalysisWizardPage.this.setAdminSuite(null);
                }
                checkComplete();
            }
        });

        Group adminSuiteGroup = new Group(container, SWT.NONE);
        adminSuiteGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        adminSuiteGroup.setText("Admin Suite");
        adminSuiteGroup.setLayout(new GridLayout(3, false));
        adminSuiteText = new Text(adminSuiteGroup, SWT.BORDER);
        adminSuiteText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        // The field is read-only; the suite can only be set through Browse or emptied through
        // Clear.
        adminSuiteText.setEditable(false);
        Button adminSuiteBrowseButton = new Button(adminSuiteGroup, SWT.PUSH);
        adminSuiteBrowseButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        adminSuiteBrowseButton.setText("Browse...");
        adminSuiteBrowseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
                selectAdminSuite();
            }
        });

        Button adminSuiteClearButton = new Button(adminSuiteGroup, SWT.PUSH);
        adminSuiteClearButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        adminSuiteClearButton.setText("Clear");
        adminSuiteClearButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
                // Clearing only resets the field and the suite; completion does not depend on the
                // admin suite.
                setAdminSuite(null);
            }
        });

        // init must run last because it checks tree items and fills the combo, and both viewers
        // have to exist by then.
        init();
    }

    /**
     * @return a {@link List} of the selected analysis test flows.
     */
    public List<ReportModelEntity> getSelectedAnalsysisFlows() {
        // Only the root checked elements are collected, each cast to ReportModelEntity; the list
        // is sized to that count up front.
        Object[] rootCheckedElements = analysisTreeViewer.getRootCheckedElements();
        List<ReportModelEntity> result = new ArrayList<>(rootCheckedElements.length);
        for (Object rootCheckedElement : rootCheckedElements) {
            result.add((ReportModelEntity)rootCheckedElement);
        }
        return result;
    }

    public String getPCodePath() {
        IStructuredSelection strucsel = (IStructuredSelection)this.modelCombo.getSelection();
        IProject selectedModel = (IProject)strucsel.getFirstElement();
        // With no model selected the result is null; otherwise it is the project's configuration
        // value stored under CODESYNCHPATH.
        if (selectedModel==null) {
            return null;
        }
        String projectPCodePath = ProjectConfigurationHelper.getWhileProjectClosed(selectedModel,"CODESYNCHPATH");
        return projectPCodePath;
    }

    public String getModelName() {
        IStructuredSelection strucsel = (IStructuredSelection)this.modelCombo.getSelection();
        IProject selectedModel = (IProject)strucsel.getFirstElement();
        // Same lookup as getPCodePath, but for the MODELNAME key; null when no model is selected.
        if (selectedModel==null) {
            return null;
        }
        String projectPCodePath = ProjectConfigurationHelper.getWhileProjectClosed(selectedModel,"MODELNAME");
        return projectPCodePath;
    }

    public TestSuiteBrowserTO getAdminSuite() {
        return adminSuite;
    }

    protected void setAdminSuite(TestSuiteBrowserTO testSuite) {
        adminSuite = testSuite;
        // A null suite blanks the text field; otherwise the field shows the suite's full display
        // name.
        adminSuiteText.setText(testSuite==null ? "" : testSuite.getFullname().getDisplayText());
    }

    protected void selectAdminSuite() {
        // The dialog is offered only while the selected model is open; otherwise an error dialog
        // explains why.
        if (isSelectedModelOpen()) {
            ElementTreeSelectionDialog elementTreeSelectionDialog = DialogFactory.createElementTreeSelectionDialog(getShell(),
                    new org.eclipse.ui.dialogs.ISelectionStatusValidator() {
                        @Override
                        public IStatus validate(Object[] selection) {
                            // A selection is accepted only if it is non-empty and every element is
                            // a TestSuiteTO; an empty or mixed selection yields an error status
                            // with a hint.
                            if (selection != null && selection.length > 0) {
                                boolean selectionValid = true;
                                for (Object element : selection) {
                                    if (!(element instanceof TestSuiteTO)) {
                                        selectionValid = false;
                                        break;
                                    }
                                }
                                if (selectionValid) {
                                    return Status.OK_STATUS;
                                }
                            }
                            return new Status(IStatus.ERROR, //
                                    Activator.getDefault().getSymbolicName(), //
                                    "Please select a TestSuite.");
                        }
                    },
                    ElementKindUtil.getShownTypesTO(ElementKind.TEST_SUITE),
                    false,
                    this.getClass().getName() + ".selectedAdminSuite" //$NON-NLS-1$
            );
            // On OK the first result becomes the suite, and its uuid is stored in the plugin
            // preferences, where init reads it back the next time the page is built.
            if (elementTreeSelectionDialog.open() == Window.OK) {
                setAdminSuite((TestSuiteBrowserTO)elementTreeSelectionDialog.getFirstResult());
                Activator.getDefault().getPreferenceStore().setValue("RepeatAnalysisLastAdminSuite", getAdminSuite().getUuid()); //$NON-NLS-1$
                checkComplete();
            }
        } else {
            MessageDialog.openError(getShell(), "Error accessing model.", "You can only select an Admin Suite, if the model you selected for pCode is open.");
        }
    }

    protected boolean isSelectedModelOpen() {
        IStructuredSelection strucsel = (IStructuredSelection)this.modelCombo.getSelection();
        IProject selectedModel = (IProject)strucsel.getFirstElement();
        // An empty combo selection counts as not open.
        boolean isSelectedModelOpen = selectedModel!=null && selectedModel.isOpen();
        return isSelectedModelOpen;
    }

    protected void init() {
        // An empty selection returns at once, so the combo gets no input and the page stays
        // incomplete.
        if (initialSelection.isEmpty()) {
            return;
        }

        // The read session comes from the first selected entity's connection and serves all
        // selected entities.
        DbConnection dbConnection = initialSelection.iterator().next().getDbConnection();
        DbSession sessionRO = dbConnection.createSession();
        try {
            // Auto flush is switched off, and the transaction wraps only the expanding and
            // checking of the entities in the viewer.
            sessionRO.setAutoFlushAtCommit(false);
            sessionRO.beginTransaction();
            for (ReportModelEntity reportModelEntity : initialSelection) {
                // Expanding with level 0 reveals the entity's path in the tree without opening the
                // entity itself, so the item exists before it is checked.
                analysisTreeViewer.expandToLevel(reportModelEntity, 0);
                analysisTreeViewer.setChecked(reportModelEntity, true);
            }
            sessionRO.commitTransaction();
        } finally {
            // If commit was not reached, for example because an exception escaped, the open
            // transaction is rolled back.
            if (sessionRO.isInsideTransaction()) {
                sessionRO.rollbackTransaction();
            }
        }

        // All EXAM-nature projects fill the combo, but only the open ones are passed as the
        // initial selection; with none open the selection is empty and checkComplete reports the
        // missing model.
        IProject[] examProjects = ProjectHelper.getAllProjects("de.vw.exam.EXAMProjectNature");
        modelCombo.setInput(examProjects);
        IProject[] openProjects = ProjectHelper.getOpenProjects("de.vw.exam.EXAMProjectNature");
        modelCombo.setSelection(new StructuredSelection(openProjects));
        checkComplete();

        String lastAdminSuiteId = Activator.getDefault().getPreferenceStore().getString("RepeatAnalysisLastAdminSuite"); //$NON-NLS-1$
        try {
            // The last suite is looked up on the server only when a stored id exists and at least
            // one project is open; otherwise the suite is cleared.
            setAdminSuite((!IdUtil.isNull(lastAdminSuiteId) && (openProjects.length != 0))
                ? (TestSuiteBrowserTO)ExamServerRepo.INSTANCE.srv().modeler().findByUuid(lastAdminSuiteId)
                : null);
        } catch (java.rmi.RemoteException | ExamException e) {
            // A failed lookup is only logged, and the suite keeps its previous value.
            Log.logger(this).error("Error retrieving last selected AdminSuite from server.", e);
        }
    }

    protected void checkComplete() {
        // Checks run in order and the first failure wins: first no checked flow, then no selected
        // model.
        if (analysisTreeViewer.getCheckedElements().length <= 0) {
            setErrorMessage("Select the Analysis TestFlows you want to repeat.");
            setPageComplete(false);
        } else if (modelCombo.getSelection().isEmpty()) {
            setErrorMessage("Select the model containing the TestSuite, from which the report has been created.");
            setPageComplete(false);
        } else {
            setErrorMessage(null);
            // With an open model and no suite, the message hints that one may be added; a missing
            // suite never blocks completion.
            if ((adminSuite==null) && isSelectedModelOpen()) {
                setMessage("You may select an Admin Suite for your Analysis TestRun.");
            } else {
                setMessage("Ready!");
            }
            setPageComplete(true);
        }
    }
}
