/*
 * Lets the user attach a report and valuation choices to each test suite before test cases are
 * activated. The constructor creates one settings object per suite, plus combined campaign
 * settings when the data holds a campaign. The left tree shows the campaign and its suites.
 * Selecting a node points current at that node's settings and loads the report group and
 * checkboxes from them. Checkbox and report actions then write back into current. The browse
 * button opens a report chooser, and the chosen report is stored and shown as an overlay icon on
 * the suite. Finish saves the sash weights, and the caller reads the collected settings through
 * getFilterSettings.
 */
package de.vw.exam.client.execution.testrunner.filter.ui;

import de.vw.exam.client.execution.testrunner.filter.IReportFilterSettings;
import de.vw.exam.client.execution.testrunner.filter.ReportTestCampaignFilterSettings;
import de.vw.exam.client.execution.testrunner.filter.ReportTestSuiteFilterSettings;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.report.datamodel.Project;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.datamodel.project.IReportProject;
import de.vw.exam.client.report.datamodel.project.ReportProjectRootHelper;
import de.vw.exam.client.utilities.util.image.ImageConstants;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.client.utilities.util.persistence.DialogSettingsPersistenceContext;
import de.vw.exam.client.utilities.util.project.ProjectHelper;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;
import de.vw.exam.shared.common.executionfile.model.TestCampaignType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ReportFilterDialog extends TrayDialog {
	
	/**
	 * Section names are derived from the class name, which keeps this dialog's stored values under
	 * its own sections in the plugin's dialog settings.
	 */
	private static final String SECTION_NAME = ReportFilterDialog.class.getName();
	static final String SELECTION_SETTINGS = SECTION_NAME + ".elementSelection"; //$NON-NLS-1$
	private static final String SASH_WEIGHT = "sashWeight"; //$NON-NLS-1$
	
	/**
	 * One settings object per test suite, keyed by the same suite objects the tree shows, so a
	 * tree selection can look up its settings directly.
	 */
	protected Map<TestSuiteType, IReportFilterSettings> filterSettings;
	
	private ExamExchangeDataType executionData;
	/**
	 * Settings the checkboxes currently edit. It stays null until the first tree selection; the
	 * checkbox listeners ignore clicks until then, while reportSelected dereferences it.
	 */
	protected IReportFilterSettings current;
	/**
	 * Combined settings over all suite settings, created only when the data holds a campaign;
	 * otherwise no campaign node appears in the tree, so testCampaignSelected is not reached.
	 */
	private ReportTestCampaignFilterSettings campaignFilter;
	
	//widget
	private SashForm sash;
	private TreeViewer viewer;
	private ReportGroup reportGroup;
	protected Button info;
	protected Button pass;
	protected Button open;
	protected Button fail;
	protected Button error;
	protected Button activateNew;
	
	private DialogSettingsPersistenceContext persistence;

	public ReportFilterDialog(Shell shell, ExamExchangeDataType data) {
		super(shell);
		final int newstyle = getShellStyle() | SWT.RESIZE;
		setShellStyle(newstyle);
		
		filterSettings = new HashMap<TestSuiteType, IReportFilterSettings>();
		executionData = data;
		
		// Settings must exist before the dialog area is built, because the label provider and the
		// selection listener read filterSettings.
		initFilters();
	}
	
	private void initFilters() {
		final TestCampaignType camp = executionData.getTestCampaign();
			
		if(camp != null) { // a testcampaign is selected all childrens are testsuites
			for(final TestSuiteType ts : camp.getTestSuite()) {
				final IReportFilterSettings filter = new ReportTestSuiteFilterSettings();
				filterSettings.put(ts,filter);
			}
			// Built after every suite of the campaign has been put into the map, so it spans all
			// of them.
			campaignFilter = new ReportTestCampaignFilterSettings(filterSettings.values());
		}
		else {
			final TestSuiteType ts = executionData.getTestSuite();
			if(ts != null) {
				final IReportFilterSettings filter = new ReportTestSuiteFilterSettings();
				filterSettings.put(ts,filter);
			}
		}
	}
	
	protected Control createDialogArea(Composite parent) {
		getShell().setText("Activate TestCases based on a Report");
		// Persistence uses the same section as the dialog bounds, so the sash weights are stored
		// next to the window's size and position.
		persistence = new DialogSettingsPersistenceContext(getDialogBoundsSettings());
		
		final Composite composite = (Composite) super.createDialogArea(parent);
		
		sash = new SashForm(composite, SWT.SMOOTH);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		viewer = new TreeViewer(sash, SWT.SINGLE | SWT.BORDER);
		viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.setLabelProvider(new ExecutionLabelProvider());
		viewer.setContentProvider(new ExecutionContentProvider());
		viewer.setInput(executionData);
		// Expands the campaign so its suites are visible when the dialog opens.
		viewer.expandToLevel(2);
		
		final Composite buttonClient = new Composite(sash, SWT.NONE);
		buttonClient.setLayout(new GridLayout());
		buttonClient.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		reportGroup = new ReportGroup();
		reportGroup.createPartControl(buttonClient);
		reportGroup.addBrowseButtonListener(new BrowseButtonSelectionListener());
		reportGroup.addClearButtonListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing stores a null report in the settings under edit, and the suite's label
				// falls back to the plain icon.
				reportSelected(null);
			}			
		});
		
		final Group valuationGroup = new Group(buttonClient, SWT.NONE);
		valuationGroup.setText("Valuation");
		valuationGroup.setLayout(new GridLayout());
		valuationGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		final Label l = new Label(valuationGroup, SWT.NONE);
		l.setText("Activate TestCases with Valuation");
		// Each checkbox listener copies its state into the settings under edit and clears the gray
		// mark, because the user has now picked a definite value.
		info = new Button(valuationGroup, SWT.CHECK);
		info.setText(ValuationEnum.INFO.name());
		info.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(current == null) return;
				current.setInfo(info.getSelection());
				info.setGrayed(false);
			}	
		});
		pass = new Button(valuationGroup, SWT.CHECK);
		pass.setText(ValuationEnum.PASS.name());
		pass.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(current == null) return;
				current.setPass(pass.getSelection());
				pass.setGrayed(false);
			}	
		});
		open = new Button(valuationGroup, SWT.CHECK);
		open.setText(ValuationEnum.OPEN.name());
		// These initial checks show only until a node is selected; testSuiteSelected and
		// testCampaignSelected then set every checkbox from the settings.
		open.setSelection(true);
		open.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(current == null) return;
				current.setOpen(open.getSelection());
				open.setGrayed(false);
			}	
		});
		fail = new Button(valuationGroup, SWT.CHECK);
		fail.setText(ValuationEnum.FAIL.name());
		fail.setSelection(true);
		fail.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(current == null) return;
				current.setFail(fail.getSelection());
				fail.setGrayed(false);
			}	
		});
		error = new Button(valuationGroup, SWT.CHECK);
		error.setText(ValuationEnum.ERROR.name());
		error.setSelection(true);
		error.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(current == null) return;
				current.setError(error.getSelection());
				error.setGrayed(false);
			}	
		});
		
		final Group optionsGroup = new Group(buttonClient, SWT.NONE);
		optionsGroup.setText("Options");
		optionsGroup.setLayout(new GridLayout());
		optionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		activateNew = new Button(optionsGroup, SWT.CHECK);
		activateNew.setText("Activate new TestCases");
		activateNew.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(current == null) return;
				current.setActivateNew(activateNew.getSelection());
				activateNew.setGrayed(false);
			}	
		});
		
		final Label hline = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
		hline.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		
		// Attached only after all widgets exist, because the selection handlers write to the
		// report group and to every checkbox.
		viewer.addSelectionChangedListener(new TestSuiteSelectionListener());
							
		int[] sashWeigths = persistence.getIntArray(SASH_WEIGHT);
		// Without stored weights, the tree takes 40 parts and the options side 60 parts of the
		// width.
		if(sashWeigths == null) sashWeigths = new int[]{ 40, 60};
		sash.setWeights(sashWeigths);
		
		RCPTools.setExamHelp(composite, this);
		
		return composite;
	}
	
	/**
	 * Stores the report in the settings under edit, and refreshes the tree so the label provider
	 * switches the suite's icon to the overlay variant.
	 */
	void reportSelected(final Report report) {
		current.setReport(report);
		reportGroup.setReport(report);
		viewer.refresh();
	}
	
	/**
	 * Points current at the suite's own settings, enables the report group and loads every control
	 * from those settings; gray marks are cleared because a single suite holds definite values.
	 */
	void testSuiteSelected(final TestSuiteType suite) {
		current = filterSettings.get(suite);
		reportGroup.setEnabled(true);
		reportGroup.setReport(current.getReport());
		info.setSelection(current.isInfo());
		pass.setSelection(current.isPass());
		open.setSelection(current.isOpen());
		fail.setSelection(current.isFail());
		error.setSelection(current.isError());
		activateNew.setSelection(current.isActivateNew());
		
		info.setGrayed(false);
		pass.setGrayed(false);
		open.setGrayed(false);
		fail.setGrayed(false);
		error.setGrayed(false);
		activateNew.setGrayed(false);
	}
	
	/**
	 * Switches editing to the combined campaign settings; the report group is emptied and
	 * disabled, and each checkbox takes both its checked and its grayed state from those settings.
	 */
	void testCampaignSelected(final TestCampaignType camp) {
		current = campaignFilter;
		reportGroup.setReport(null); // no Report allowed for a TestCampaign
		reportGroup.setEnabled(false);
		info.setSelection(current.isInfo());
		info.setGrayed(campaignFilter.isInfoGreyed());
		pass.setSelection(current.isPass());
		pass.setGrayed(campaignFilter.isPassGreyed());
		open.setSelection(current.isOpen());
		open.setGrayed(campaignFilter.isOpenGreyed());
		fail.setSelection(current.isFail());
		fail.setGrayed(campaignFilter.isFailGreyed());
		error.setSelection(current.isError());
		error.setGrayed(campaignFilter.isErrorGreyed());
		activateNew.setSelection(current.isActivateNew());
		activateNew.setGrayed(campaignFilter.isActivateNewGreyed());
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The OK button is labelled Finish and is the default button.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.FINISH_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	@Override
	protected void okPressed() {
		// The sash layout is saved only on Finish; Cancel keeps the weights stored before.
		persistence.storeIntArray(SASH_WEIGHT, sash.getWeights());
		super.okPressed();
	}
	
	public Map<TestSuiteType, IReportFilterSettings> getFilterSettings() {
		return filterSettings;
	}
	
    /**
     * Overrides the JFace hook so the dialog's bounds are kept in this plugin's dialog settings,
     * creating the section on first use.
     */
    protected IDialogSettings getDialogBoundsSettings() {
        final IDialogSettings settings = Activator.getDefault().getDialogSettings();
        IDialogSettings section = settings.getSection(SECTION_NAME);
        if (section == null) {
            section = settings.addNewSection(SECTION_NAME);
        }
        return section;
    }
	
	/**
	 * Only the first selected element counts, and other element kinds leave the settings under
	 * edit unchanged.
	 */
	class TestSuiteSelectionListener implements ISelectionChangedListener {
		public void selectionChanged(SelectionChangedEvent event) {
			final IStructuredSelection selection = (IStructuredSelection)event.getSelection();
			final Object obj = selection.getFirstElement();
			if(obj instanceof TestSuiteType) {
				final TestSuiteType suite = (TestSuiteType)obj;
				testSuiteSelected(suite);
			}
			else if(obj instanceof TestCampaignType) {
				testCampaignSelected((TestCampaignType)obj);
			}
		}	
	}
	
	class BrowseButtonSelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			final IDialogSettings settings = Activator.getDefault().getDialogSettings();
			// The report chooser keeps its state in its own section, apart from this dialog's
			// bounds section.
			IDialogSettings section = settings.getSection(SELECTION_SETTINGS);
	        if (section == null) {
	            section = settings.addNewSection(SELECTION_SETTINGS);
	        }
	        
	        final ReportTreeSelectionDialog dialog = new ReportTreeSelectionDialog(getShell(), section);
			dialog.setInput(ReportProjectRootHelper.getInstance().getRoot());
			dialog.setTitle("Select the Report");
			dialog.setMessage("Select the Reports you want to use to activate TestCases");
			dialog.setAllowMultiple(false);			
			// Shows open report projects, projects and reports; closed report projects and all
			// other elements are hidden.
			dialog.addFilter(new ViewerFilter() {
				public boolean select(Viewer view, Object parentElement, Object element) {
					if (element instanceof IReportProject) {
						final IProject p = ((IReportProject) element).convert();
						return ProjectHelper.isOpen(p);
					} else if ((element instanceof Project) || (element instanceof Report)) {
						return true;
					}
					return false;
				}
			});
			dialog.setHelpAvailable(false);
			
			if(dialog.open() == IDialogConstants.OK_ID) {
				final Object obj = dialog.getFirstResult();
				// Only a Report result is taken; choosing a project, or confirming with no result,
				// leaves the settings unchanged.
				if(obj != null && (obj instanceof Report))
					reportSelected((Report)obj);
			}
		}
	}
	
	/**
	 * Gives suites that already have a report an overlay icon, so the tree shows which suites will
	 * be filtered by a report.
	 */
	class ExecutionLabelProvider extends LabelProvider {
		@Override
		public Image getImage(Object element) {
			if(element instanceof TestCampaignType)
				return ImageHelper.getImage(ImageConstants.TEST_CAMPAIGN);
			else if(element instanceof TestSuiteType) {
				final IReportFilterSettings filter =  filterSettings.get(element);
				if(filter != null && filter.getReport() != null)
					return ImageHelper.getImage(ImageConstants.TESTSUITE_OVR);
				return ImageHelper.getImage(ImageConstants.TEST_SUITE);
			}
			return super.getImage(element);
		}

		@Override
		public String getText(Object element) {
			if(element instanceof TestCampaignType)
				return ((TestCampaignType)element).getName();
			else if(element instanceof TestSuiteType)
				return ((TestSuiteType)element).getName();
			return super.getText(element);
		}
	}
}
