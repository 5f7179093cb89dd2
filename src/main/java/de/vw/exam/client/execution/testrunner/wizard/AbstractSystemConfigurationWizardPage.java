/*
 * Base wizard page for picking system configurations for the code path stored in preferences. It
 * shows their full names in a multi-select list with a text filter and a sort toggle. It can also
 * offer a "Use default configuration" checkbox. Unless data was passed in,
 * createSystemConfiguration reads the configurations through a ReadSysConfigsRunnable run in the
 * wizard container, so the page must already belong to a wizard and
 * allowDefaultSystemConfiguration must be set beforehand. Each selection change rebuilds the
 * ';'-joined systemConfiguration string and calls the subclass's checkPage. The filter text is
 * stored in the preference store under "SysconfigFilter" by finishPage and restored when the
 * controls are built.
 */
package de.vw.exam.client.execution.testrunner.wizard;

import de.vw.exam.client.common.ui.viewer.FilterListener;
import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.executionfile.preferences.CodepathProvider;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.util.AbstractViewerComparator;
import de.vw.exam.client.execution.testrunner.util.SystemConfigData;
import de.vw.exam.client.execution.testrunner.util.SystemConfigDataItem;
import de.vw.exam.client.execution.testrunner.util.SystemConfigUtil;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractSystemConfigurationWizardPage extends
		AbstractTestrunnerWizardPage {

	/**
	 * The full names of all system configurations that are contained within the
	 * chosen (p)Code path / test object.
	 */
	protected final List<String> systemConfigurationList = new ArrayList<String>();
	
	/** The selected system configurations, separated by ';'. */
	protected String systemConfiguration;
	/**
	 * Taken from the parser singleton when the page is constructed; it is handed to the reading
	 * runnable and later scanned by hasAmbiguousSysConfiguration.
	 */
	protected ExamExchangeDataType exchangeData = EXAMExchangeFileParser.getInstance().getExchangeData();
	protected SystemConfigDataItem sysConfigDataItem;
	protected SystemConfigData sysConfigData;
	
	/** The path to the selected test object */
	protected String systemConfigurationPath;
	/** {@code true} if the selected test object has any associated system
	 * configurations */
	protected boolean isSystemConfiguration;
	/**
	 * Read only while createSystemConfiguration runs and in getInterfaceConflicts, so it must be
	 * set before the controls are built.
	 */
	protected boolean allowDefaultSystemConfiguration;

	/** The default configuration button (only visible iff allowDefaultSystemConfiguration = true). */
	protected Button defaultConfig;
	protected Text filter;
	protected Button toggleSortOrder;
	protected ListViewer listViewer;

	/**
	 * Static, so every page instance shares one comparator and one sort direction; a toggle on one
	 * page flips the order on all of them.
	 */
	protected static final AbstractViewerComparator COMPARATOR = new AbstractViewerComparator(
			1) {

		@Override
		protected int doCompare(Viewer viewer, Object e1, Object e2) {
			return ((String) e1).compareToIgnoreCase((String) e2);
		}

	};

	protected IStructuredSelection selection;
	protected Label filterLabel;
	private String versionCfgUuid;

	/**
	 * When data with a single version config is supplied, the matching item is chosen here.
	 * Otherwise it is chosen later in addEXAMSystemConfigurations.
	 */
	public AbstractSystemConfigurationWizardPage(String pageName, String title, ImageDescriptor titleImage, String systemconfig, SystemConfigData sysConfigData ) {
		super(pageName, title, titleImage);
		
		if(sysConfigData != null){
			if(sysConfigData.getSingleVersionConfigUuid() != null){
				this.sysConfigDataItem = sysConfigData.get(sysConfigData.getSingleVersionConfigUuid());
			}
			
		}
		
		this.systemConfigurationPath = getCodePath();
		this.systemConfiguration = systemconfig;
		this.isSystemConfiguration = false;
		this.sysConfigData = sysConfigData;
			
	}
	
	/**
	 * Passes no data, so the configurations are read later; versionCfgUuid serves as the fallback
	 * key when the read data has no single version config.
	 */
	public AbstractSystemConfigurationWizardPage(String pageName, String title, ImageDescriptor titleImage, String systemconfig, String versionCfgUuid){
		this(pageName, title, titleImage, systemconfig, (SystemConfigData)null);
		this.versionCfgUuid = versionCfgUuid;
	}

	public String getSystemConfiguration() {
		return this.systemConfiguration;
	}

	/**
	 * The three-column GridLayout holds the label, the filter text and the sort button in one row,
	 * with the list and checkbox below. The checkbox state is set before the configurations are
	 * loaded so that the input can be cleared again afterwards when the default is chosen.
	 */
	protected void createSystemConfiguration(Composite parent) {
		Composite filterClient = new Composite(parent, SWT.WRAP);
		GridLayout filterLayout = new GridLayout();
		filterLayout.numColumns = 3;
		filterLayout.marginWidth = 2;
		filterLayout.marginHeight = 2;
		filterClient.setLayout(filterLayout);
		filterClient.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));

		filterLabel = new Label(filterClient, SWT.NONE);
		filterLabel.setText("Filter: ");
		filterLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));

		filter = new Text(filterClient, SWT.BORDER);
		filter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		toggleSortOrder = new Button(filterClient, SWT.PUSH);
		toggleSortOrder.setImage(Activator.getImage("icons/etool16/alphab_sort_co.gif"));
		toggleSortOrder.setToolTipText("Toggle sort order");
		toggleSortOrder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				AbstractSystemConfigurationWizardPage.COMPARATOR.toggleSortOrder();
				// Resetting to null first makes the second call a real change of comparator, which
				// forces the viewer to re-sort with the toggled order.
				listViewer.setComparator(null);
				listViewer.setComparator(AbstractSystemConfigurationWizardPage.COMPARATOR);
			}
		});

		int style = SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;

		final ListViewer listView = new ListViewer(parent, style);
		this.listViewer = listView;
		listView.getList().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		listView.setContentProvider(new ArrayContentProvider());
		listView.setLabelProvider(new LabelProvider());

		filter.addModifyListener(new FilterListener(listView, filter) {
			public String getStringRepresentation(Object element) {
				return (String) element;
			}
		});

		listView.setComparator(COMPARATOR);

		listView.addSelectionChangedListener(event -> handleListSelectionChanged(event));
		
		
		Button defCfg = new Button(parent, SWT.CHECK);
		this.defaultConfig = defCfg;
		defCfg.setText("Use default configuration");
		defCfg.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// A checked box means the default configuration, shown as an empty list and an
				// empty configuration string. Unchecking restores the full list but not the
				// earlier selection.
				if (defaultConfig.getSelection()) {
					listViewer.setInput(null);
					selection = null;
					systemConfiguration = "";
				} else {
					listViewer.setInput(systemConfigurationList);
				}
				checkPage();
			}
		});
		
		defCfg.setEnabled(allowDefaultSystemConfiguration);
		defCfg.setVisible(allowDefaultSystemConfiguration);
		// An empty incoming configuration string is read as "default was chosen", so the box
		// starts checked only when the default is allowed.
		if (allowDefaultSystemConfiguration && "".equals(systemConfiguration)) {
			defCfg.setSelection(true);
		} else {
			defCfg.setSelection(false);
		}
			
		addEXAMSystemConfigurations();
		// addEXAMSystemConfigurations may have set the list input, so it is cleared again here to
		// keep the list empty while the default is selected.
		if (defCfg.getSelection()) {
			listView.setInput(null);
		}
		
		filter.setText(getFromPreferences("SysconfigFilter"));
	}

	/**
	 * Rebuilds the string from scratch by prefixing each translated name with ';' and then
	 * stripping the first character. For example, selecting names that translate to "a" and "b"
	 * gives ";a;b", then "a;b". An empty selection leaves "".
	 */
	protected void handleListSelectionChanged(SelectionChangedEvent event) {
		this.selection = (IStructuredSelection) event.getSelection();

		this.systemConfiguration = "";

		@SuppressWarnings("unchecked")
		List<Object> selectionList = this.selection.toList();

		for ( Object selItem : selectionList) {

			String sysConfigFullName = (String) selItem;
			
			try {
				this.systemConfiguration = this.systemConfiguration + ";"
						+ SystemConfigUtil.translate(sysConfigFullName, sysConfigDataItem);
			} catch (NullPointerException e) { 
				this.systemConfiguration = this.systemConfiguration + ";"
						+  sysConfigFullName;
			}

		}

		if (!(this.systemConfiguration.isEmpty())) {
			this.systemConfiguration = this.systemConfiguration.substring(1);
		}

		checkPage();
	}

	protected abstract void checkPage();
	
	/**
	 * Reads the data once, in a forked, cancelable operation, and caches the result in
	 * sysConfigData for later calls. A single version config takes priority over versionCfgUuid
	 * when picking the item. Read errors are logged and leave the data null, which clears the list
	 * and the configuration.
	 */
	protected void addEXAMSystemConfigurations()  {

		SystemConfigData sysCfgData = this.sysConfigData;

		if(sysCfgData == null){

			try {
				ReadSysConfigsRunnable runnable = new ReadSysConfigsRunnable(this.systemConfigurationPath, this.exchangeData);
				this.getWizard().getContainer().run(true, true, runnable);
				sysCfgData = runnable.getResult();
				this.sysConfigData = sysCfgData;
			} catch (InvocationTargetException e) {
				Log.logger(this).error("Error reading SystemConfiguration file.", e.getCause());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
		}

		if (sysCfgData != null && sysCfgData.getSingleVersionConfigUuid()!= null) {
			this.sysConfigDataItem = sysCfgData.get(sysCfgData.getSingleVersionConfigUuid());
		}
		
		if(this.sysConfigDataItem == null && this.versionCfgUuid != null && sysCfgData != null){
			this.sysConfigDataItem = sysCfgData.get(this.versionCfgUuid);
		}

		this.isSystemConfiguration = (this.sysConfigDataItem != null);

		if (this.isSystemConfiguration) {

			List<String> selectionList = new ArrayList<String>();
			for (String fullname : this.sysConfigDataItem.getAllSysConfigFullNames()) {	

				this.systemConfigurationList.add(fullname);
				// Preselection tests substring containment in the joined string, not equality with
				// a single entry.
				if(this.systemConfiguration.contains(SystemConfigUtil.translate(fullname, this.sysConfigDataItem))){
					selectionList.add(fullname);
				}
			}

			this.listViewer.setInput(this.systemConfigurationList);

			// preselect the sysConfigs already contained in the current system configuration.
			this.selection = new StructuredSelection(selectionList);
			// Setting the selection makes the viewer fire selectionChanged, so
			// handleListSelectionChanged rebuilds systemConfiguration and runs checkPage.
			this.listViewer.setSelection(selection, true);

		} else {
			this.listViewer.setInput(null);
			this.selection = null;
			this.systemConfiguration = "";
		}

	}
	
	/**
	 * Checks the selected sys configs for conflicting interface assignments.
	 * 
	 * @return a message naming the conflicting interface, or {@code null} if
	 *         there is no conflict or the default configuration is used
	 */
	protected String getInterfaceConflicts() {
		// defaultConfig exists only after createSystemConfiguration has run, so this method must
		// not be called earlier while the default is allowed.
		if (allowDefaultSystemConfiguration && defaultConfig.getSelection()) {
			return null;
		}
		if (this.selection == null || this.selection.isEmpty()) {
			return null;
		}
		@SuppressWarnings("unchecked")
		List<String> selectedSysConfigs = this.selection.toList();
		// The code path is read from preferences again here rather than taken from
		// systemConfigurationPath.
		String codePath = getCodePath();
		String conflictingInterfaceFullName = SystemConfigUtil
				.getConflictingInterfaceAssignment(this.sysConfigDataItem,
						selectedSysConfigs, codePath);
		if (conflictingInterfaceFullName != null) {
			conflictingInterfaceFullName = "Conflicting assignments for interface '"
					+ conflictingInterfaceFullName + "'";
		}
		return conflictingInterfaceFullName;
	}
	
	/**
	 * The combination of test suites and sysConfigs in the initial exchange
	 * data is ambiguous iff at least one {@link TestSuiteType} has no sysConfigs
	 * assigned while the read sys config data has no single version config.
	 * 
	 * @return true iff the current combination is ambiguous.
	 */
	protected boolean hasAmbiguousSysConfiguration() {
		// Only read data without a single version config can be ambiguous. The exchange data must
		// then contain a test campaign; a null or empty configuration on any suite makes the
		// combination ambiguous.
		if (this.sysConfigData != null && this.sysConfigData.getSingleVersionConfigUuid() == null) {
			List<TestSuiteType> allTestSuites = this.exchangeData
					.getTestCampaign().getTestSuite();
			for (TestSuiteType testSuiteType : allTestSuites) {
				if (testSuiteType.getSystemConfiguration() == null
						|| testSuiteType.getSystemConfiguration().isEmpty()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/** Gets pCodepath from preferences. */
	protected String getCodePath() {
		return CodepathProvider.getCodepath();
	}
	
	public void finishPage() {
		// The filter is trimmed before saving and is put back into the filter field on the next
		// createSystemConfiguration.
		saveToPreferences("SysconfigFilter", filter.getText().trim());
	}
	
	protected void saveToPreferences(String key, String value) {
		Activator.getDefault().getPreferenceStore()
				.setValue(key, value);
	}
	
	protected String getFromPreferences(String key) {
		return Activator.getDefault().getPreferenceStore()
				.getString(key);
	}
}
