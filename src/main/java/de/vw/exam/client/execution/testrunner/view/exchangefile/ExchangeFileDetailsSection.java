/*
 * Shows the details of the first element selected in the exchange-file execution tree and lets the
 * user edit some of them. createControls builds the widgets once. refresh() later reads the
 * current selection and fills the widgets through refresh(treeNode) and updateElementData().
 * Widget listeners write changes back through adapters from the platform adapter manager, then
 * refresh the owning ExchangeDataView. The code path field shares state with other code, because
 * each change to it is written straight into the exchange data of the EXAMExchangeFileParser
 * singleton. createControls must run before any refresh, since every widget field is assigned
 * there.
 */
package de.vw.exam.client.execution.testrunner.view.exchangefile;

import de.vw.exam.client.execution.executionfile.adapter.IExchangeFileAdapter;
import de.vw.exam.client.execution.executionfile.adapter.ITestSuiteAdapter;
import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.executionfile.control.TestElementData;
import de.vw.exam.client.execution.executionfile.preferences.CodepathProvider;
import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.util.SystemConfigUtil;
import de.vw.exam.client.execution.testrunner.view.exchangefile.actions.StateHelper;
import de.vw.exam.client.execution.testrunner.wizard.SystemConfigurationWizard;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.shared.common.executionfile.TestCaseTypeHelper;
import de.vw.exam.shared.common.executionfile.model.IHierarchicalExecutionObject;
import de.vw.exam.shared.common.executionfile.model.TestCampaignType;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.executionfile.model.TestGroupType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Tabbed properties section that adds "General Information" Details to a tabbed
 * properties view.
 * 
 */
public class ExchangeFileDetailsSection extends AbstractBasePropertySection {

	private Text systemConfigurationText;
	protected Spinner runsSpinner;
	private Label runsLabel;
	private Text testCaseCountText;
	private Text expectedText;
	private Text typeText;
	protected Text nameText;

	protected Button activeButton;

	/**
	 * Created in createControls and null until then.
	 */
	protected FormToolkit toolkit = null;

	private Form form;

	private Section detailsSection = null;

	private Button systemConfigurationButton;

	private Label systemConfigurationLabel;

	protected Composite infoComposite;

	/**
	 * Average character width in pixels of the parent font, measured in createControls. It stays 1
	 * until then and sizes the expected-time field.
	 */
	private int widthHint = 1;

	private Label codePathLabel;

	protected Text codePathText;

	private Button codePathButton;

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);

		toolkit = new FormToolkit(parent.getDisplay());

		parent.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		form = toolkit.createForm(parent);
		form.setText("Details");
		GridLayout layout = new GridLayout();
		form.getBody().setLayout(layout);

		addHelpActionToToolBarManager(form, this.getClass());
		form.updateToolBar();

		// Measures the font with a temporary GC and disposes it at once, because a GC holds a
		// native resource.
		GC gc = new GC(parent);
		gc.setFont(parent.getFont());
		FontMetrics fm = gc.getFontMetrics();
		widthHint = fm.getAverageCharWidth();
		gc.dispose();

		detailsSection = toolkit.createSection(form.getBody(),
				ExpandableComposite.TITLE_BAR | ExpandableComposite.EXPANDED);
		detailsSection.setText("General Information");

		detailsSection.clientVerticalSpacing = 0;
		detailsSection.setLayout(new GridLayout());
		detailsSection.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		infoComposite = toolkit.createComposite(detailsSection, SWT.NONE);
		infoComposite.setLayoutData(new GridData());
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 8;
		// Every row below fills exactly six cells through horizontal spans. For example, the
		// expected-time row is label (2) + text (1) + spacer (1) + count label (1) + count text
		// (1) = 6.
		gridLayout.numColumns = 6;
		infoComposite.setLayout(gridLayout);
		toolkit.paintBordersFor(infoComposite);
		detailsSection.setClient(infoComposite);

		Label nameLabel = toolkit.createLabel(infoComposite, "Name:", // NON-NLS-1
				SWT.NONE);
		nameLabel.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		nameText = toolkit.createText(infoComposite, null, // NON-NLS-1
				SWT.NONE);
		GridData gdNameText = new GridData(GridData.FILL, GridData.CENTER, true, false, 5, 1);
		nameText.setLayoutData(gdNameText);
		// The name is committed only when focus is lost, not on each keystroke. setName ignores it
		// unless the selection is a TestSuiteType.
		nameText.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
				ExchangeFileDetailsSection.this.setName(nameText.getText());
			}

		});

		Label typeLabel = toolkit.createLabel(infoComposite, "Type:", // NON-NLS-1
				SWT.NONE);
		typeLabel.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		typeText = toolkit.createText(infoComposite, null, // NON-NLS-1
				SWT.NONE);
		typeText.setEditable(false);
		GridData gdTypeText = new GridData(GridData.FILL, GridData.CENTER, true, false, 5, 1);
		typeText.setLayoutData(gdTypeText);

		Label expectedExecutionTimeLabel = toolkit.createLabel(infoComposite, "Expected Execution Time:", // NON-NLS-1
				SWT.NONE);
		expectedExecutionTimeLabel.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		GridData gdExpectedExecutionTimeLabel = new GridData(SWT.LEFT, GridData.CENTER, false, false, 2, 1);
		expectedExecutionTimeLabel.setLayoutData(gdExpectedExecutionTimeLabel);
		expectedText = toolkit.createText(infoComposite, null, // NON-NLS-1
				SWT.NONE);
		expectedText.setEditable(false);
		// About twelve average characters wide: a 7-pixel average width gives 84 pixels.
		expectedText.setLayoutData(new GridData(widthHint * 12, SWT.DEFAULT));

		Label spacerLabel = toolkit.createLabel(infoComposite, "  ", // NON-NLS-1
				SWT.NONE);
		spacerLabel.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));

		Label testcasesCountLabel = toolkit.createLabel(infoComposite, "TestCases Count:", // NON-NLS-1
				SWT.NONE);
		testcasesCountLabel.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		GridData gdTestcasesCountLabel = new GridData(SWT.RIGHT, GridData.CENTER, false, false);
		testcasesCountLabel.setLayoutData(gdTestcasesCountLabel);
		testCaseCountText = toolkit.createText(infoComposite, null, // NON-NLS-1
				SWT.NONE);
		testCaseCountText.setEditable(false);
		testCaseCountText.setLayoutData(new GridData(40, SWT.DEFAULT));

		Label separator = toolkit.createSeparator(infoComposite, SWT.HORIZONTAL);
		GridData gdLabel = new GridData(GridData.FILL, GridData.CENTER, true, false, 6, 1);
		separator.setLayoutData(gdLabel);

		codePathLabel = toolkit.createLabel(infoComposite, "Code Path:"); // NON-NLS-1
		codePathLabel.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		codePathLabel.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false, 2, 1));

		codePathText = toolkit.createText(infoComposite, null, SWT.NONE);
		codePathText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 3, 1));
		codePathText.setEditable(true);
		// SWT also sends a modify event for programmatic setText. So the code path that
		// refresh(treeNode) loads is written back into the exchange data as well.
		codePathText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				EXAMExchangeFileParser.getInstance().getExchangeData().setCodePath(codePathText.getText());

			}

		});

		codePathButton = toolkit.createButton(infoComposite, "Browse...", SWT.NONE); // NON-NLS-1
		codePathButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The dialog starts at the current path. Cancel returns null, and a blank result
				// is ignored, so the field keeps its value. Setting the text triggers the modify
				// listener, which stores the path.
				DirectoryDialog fileDialog = new DirectoryDialog(Display.getDefault().getActiveShell(), SWT.OPEN);

				if (codePathText.getText() != null) {
					fileDialog.setFilterPath(codePathText.getText());
				}
				String dir = fileDialog.open();
				if (dir != null) {
					dir = dir.trim();
					if (dir.length() > 0) {
						codePathText.setText(dir);
					}
				}
			}

		});
		codePathButton.setLayoutData(new GridData());

		runsLabel = toolkit.createLabel(infoComposite, "Runs:", SWT.NONE); // NON-NLS-1
		runsLabel.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		runsLabel.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false));

		runsSpinner = new Spinner(infoComposite, SWT.NONE);
		// Stores the new run count on the selected node through its adapter. It then re-reads the
		// duration and count with updateElementData and refreshes the whole tree of the view.
		runsSpinner.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ISelection incoming = getSelection();
				if (!(incoming instanceof IStructuredSelection))
					return;

				IStructuredSelection selection = (IStructuredSelection) incoming;
				Object treeNode = selection.getFirstElement();
				if (!(treeNode instanceof IHierarchicalExecutionObject))
					return;

				IExchangeFileAdapter adapter = Platform.getAdapterManager().getAdapter(treeNode,
						IExchangeFileAdapter.class);

				adapter.setRuns(treeNode, runsSpinner.getSelection());
				updateElementData();

				ExchangeDataView exchangeDataView = (ExchangeDataView) ExchangeFileDetailsSection.this.getPart();
				if (exchangeDataView != null)
					exchangeDataView.getTreeViewer().refresh();
			}
		});
		// Runs range from 0 to 10000.
		runsSpinner.setMaximum(10000);
		runsSpinner.setMinimum(0);

		// The spinner is not created by the toolkit. This data key makes paintBordersFor draw a
		// text-style border around it, and adapt applies the form colours and focus and keyboard
		// tracking.
		runsSpinner.setData("FormWidgetFactory.drawBorder", "textBorder");
		toolkit.adapt(runsSpinner, true, true);

		activeButton = toolkit.createButton(infoComposite, "Item Active", SWT.CHECK);
		activeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ISelection incoming = getSelection();
				if (!(incoming instanceof IStructuredSelection))
					return;

				IStructuredSelection selection = (IStructuredSelection) incoming;
				Object treeNode = selection.getFirstElement();

				if (!(treeNode instanceof IHierarchicalExecutionObject))
					return;

				// Passes the checkbox state and the node to StateHelper. Afterwards the whole view
				// is refreshed, not only the tree viewer.
				StateHelper.setStateWithHierarchy(treeNode, activeButton.getSelection());

				ExchangeDataView exchangeDataView = (ExchangeDataView) ExchangeFileDetailsSection.this.getPart();
				if (exchangeDataView != null)
					exchangeDataView.refresh();
			}
		});

		activeButton.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false, 2, 1));
		// Two empty labels fill the last two cells of the six-column runs row, so the system
		// configuration row starts on a new line.
		new Label(infoComposite, SWT.NONE);
		new Label(infoComposite, SWT.NONE);

		systemConfigurationLabel = toolkit.createLabel(infoComposite, "System Configuration:"); // NON-NLS-1
		systemConfigurationLabel.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		systemConfigurationLabel.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false, 2, 1));
		systemConfigurationText = toolkit.createText(infoComposite, null, // NON-NLS-1
				SWT.NONE);
		systemConfigurationText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 3, 1));
		systemConfigurationText.setEditable(false);

		systemConfigurationButton = toolkit.createButton(infoComposite, "Change ...", SWT.NONE); // NON-NLS-1
		// Works only when the workbench adapter of the node is an ITestSuiteAdapter. The wizard is
		// preloaded with the current configuration and version config UUID, and the change is
		// saved only on OK. The tree label is updated after that, and refresh() redisplays the
		// formatted text.
		systemConfigurationButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ISelection incoming = getSelection();
				if (!(incoming instanceof IStructuredSelection))
					return;

				IStructuredSelection selection = (IStructuredSelection) incoming;
				Object treeNode = selection.getFirstElement();

				IWorkbenchAdapter adapter = Platform.getAdapterManager().getAdapter(treeNode,
						IWorkbenchAdapter.class);
				if (!(adapter instanceof ITestSuiteAdapter))
					return;

				ITestSuiteAdapter tsa = (ITestSuiteAdapter) adapter;
				SystemConfigurationWizard wizard = new SystemConfigurationWizard(
						tsa.getSystemConfiguration(treeNode), tsa.getVersionConfigUUID(treeNode), true);
				WizardDialog wizardDialog = new WizardDialog(infoComposite.getShell(), wizard);
				wizardDialog.setHelpAvailable(true);
				if (wizardDialog.open() == Dialog.OK) {
					tsa.setSystemConfiguration(treeNode, wizard.getSystemConfiguration());
					ExchangeDataView exchangeDataView = (ExchangeDataView) ExchangeFileDetailsSection.this.getPart();
					if (exchangeDataView != null)
						exchangeDataView.getTreeViewer().update(treeNode, null);
					ExchangeFileDetailsSection.this.refresh();
				}
			}
		});
		systemConfigurationButton.setLayoutData(new GridData());

	}

	/**
	 * Method that loads the information into the general section.
	 */
	@Override
	public void refresh() {
		super.refresh();

		ISelection incoming = getSelection();
		if (incoming instanceof IStructuredSelection) {
			IStructuredSelection selection = (IStructuredSelection) incoming;
			Object treeNode = selection.getFirstElement();

			if (treeNode instanceof IHierarchicalExecutionObject)
				refresh((IHierarchicalExecutionObject) treeNode);
		}

		// This must run after refresh(treeNode), which re-enables the spinner and checkbox from
		// the run state and would otherwise undo the lock. Nothing else in this class makes the
		// code path field editable again or re-enables its button, so they stay locked once this
		// branch has run.
		if (EXAMExchangeFileParser.getInstance().isRepeatAnalysis()) {
			codePathText.setEditable(false);
			codePathButton.setEnabled(false);
			runsSpinner.setEnabled(false);
			activeButton.setEnabled(false);
			systemConfigurationButton.setEnabled(false);

		}
		infoComposite.redraw();
	}

	/**
	 * Method that loads the information into the general section.
	 * 
	 * @param treeNode
	 */
	protected void refresh(final IHierarchicalExecutionObject treeNode) {
		// Each widget is first made visible, and the branches below hide what does not apply. The
		// spinner and checkbox are enabled only while TestRunData reports FINISH.
		IExchangeFileAdapter adapter = Platform.getAdapterManager().getAdapter(treeNode,
				IExchangeFileAdapter.class);

		runsSpinner.setVisible(true);
		runsLabel.setVisible(true);
		runsSpinner.setEnabled(TestRunData.getInstance().getTestRunState() == ITestRunnerGlobalKeys.FINISH);

		activeButton.setVisible(true);
		activeButton.setEnabled(TestRunData.getInstance().getTestRunState() == ITestRunnerGlobalKeys.FINISH);

		nameText.setText(adapter.getName(treeNode));
		// The name is read-only by default. Only the test-suite branch makes it editable.
		nameText.setEditable(false);

		// The campaign check comes before the suite adapter check, so a campaign never shows the
		// system configuration row. A node that matches no branch keeps the previous type text and
		// system configuration visibility.
		if (treeNode instanceof TestCampaignType) {
			typeText.setText("TestCampaign");

			runsSpinner.setVisible(false);
			runsLabel.setVisible(false);
			activeButton.setVisible(false);

			systemConfigurationText.setVisible(false);
			systemConfigurationButton.setVisible(false);
			systemConfigurationLabel.setVisible(false);

		} else if (adapter instanceof ITestSuiteAdapter) {
			typeText.setText("TestSuite");
			nameText.setEditable(true);

			setSystemConfiguration(((ITestSuiteAdapter) adapter).getSystemConfiguration(treeNode));
			systemConfigurationText.setVisible(true);
			systemConfigurationButton.setVisible(true);
			systemConfigurationButton
					.setEnabled(TestRunData.getInstance().getTestRunState() == ITestRunnerGlobalKeys.FINISH);
			systemConfigurationLabel.setVisible(true);

		} else if (treeNode instanceof TestGroupType) {
			typeText.setText("TestGroup");

			systemConfigurationText.setVisible(false);
			systemConfigurationButton.setVisible(false);
			systemConfigurationLabel.setVisible(false);

		} else if (treeNode instanceof TestCaseType) {
			systemConfigurationText.setVisible(false);
			systemConfigurationButton.setVisible(false);
			systemConfigurationLabel.setVisible(false);

			// The first matching helper check decides the label, and "TestCase" is the fallback.
			if (TestCaseTypeHelper.isAdminCase((TestCaseType) treeNode))
				typeText.setText("AdminCase");
			else if (TestCaseTypeHelper.isLegacyAdminCase((TestCaseType) treeNode))
				typeText.setText("LegacyAdminCase");
			else if (TestCaseTypeHelper.isLegacyTestCase((TestCaseType) treeNode))
				typeText.setText("LegacyTestCase");
			else
				typeText.setText("TestCase");

		}

		// Runs and active state are loaded for every node type, even where the widgets are hidden.
		runsSpinner.setSelection(adapter.getRuns(treeNode));
		activeButton.setSelection(adapter.getTestRunState(treeNode));

		updateElementData();

		/**
		 * If there is a code path we will use it.
		 */
		String codePath = CodepathProvider.getCodepath();
		codePathText.setText(codePath == null ? "" : codePath);
	}

	/**
	 * Updates the image, expected duration and test case count of the selected
	 * element.
	 */
	protected void updateElementData() {
		// Re-reads the selection itself, so listeners can call it without arguments.
		ISelection incoming = getSelection();
		if (!(incoming instanceof IStructuredSelection))
			return;

		IStructuredSelection selection = (IStructuredSelection) incoming;
		Object treeNode = selection.getFirstElement();

		if (!(treeNode instanceof IHierarchicalExecutionObject))
			return;

		IExchangeFileAdapter adapter = Platform.getAdapterManager().getAdapter(treeNode,
				IExchangeFileAdapter.class);

		// Explicitly catch a nullpointer exception
		try {
			form.setImage(ImageHelper.getImage(adapter.getImageDescriptor(treeNode)));
			TestElementData elementData = adapter.getData(treeNode);
			expectedText.setText(elementData.getExpectedDuration());
			// For example, 3 missing entries give the tooltip "3 time informations missing!".
			String missingTimes = "no time informations missing";
			if (elementData.isMissingTimeInformation()) {
				missingTimes = Integer.toString(elementData.getMissingTimeInformation()) + " time informations missing!"; // NON-NLS-1
			}
			expectedText.setToolTipText(missingTimes);

			testCaseCountText.setText(Integer.toString(elementData.getTestCaseCount()));
		} catch (NullPointerException e) {
			System.out.println("Update TestDetails failed!!!"); // NON-NLS-1
		}

	}

	/**
	 * Only TestSuiteType nodes are renamed, and the tree label is updated afterwards.
	 */
	protected void setName(String name) {
		ISelection incoming = getSelection();
		if (!(incoming instanceof IStructuredSelection))
			return;

		IStructuredSelection selection = (IStructuredSelection) incoming;
		Object treeNode = selection.getFirstElement();

		if (treeNode instanceof TestSuiteType) {
			TestSuiteType testSuite = (TestSuiteType) treeNode;
			testSuite.setName(name);

			ExchangeDataView exchangeDataView = (ExchangeDataView) ExchangeFileDetailsSection.this.getPart();
			if (exchangeDataView != null)
				exchangeDataView.getTreeViewer().update(treeNode, null);
		}
	}

	/**
	 * The tooltip repeats the formatted configuration text so that a long value can be read in
	 * full.
	 */
	private void setSystemConfiguration(String sysConfig) {
		systemConfigurationText.setText(SystemConfigUtil.getSystemConfigurationText(sysConfig));
		systemConfigurationText.setToolTipText(systemConfigurationText.getText());
	}

}
