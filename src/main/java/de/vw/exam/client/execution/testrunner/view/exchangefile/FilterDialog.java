/*
 * Edits a list of named test-case filters, each of which holds per-attribute constraints: active
 * or inactive, a regex search string and an admin-case check. The constructor loads the list from
 * the plugin preference store. createDialogArea then builds a filter-name list, a checkbox table
 * of attributes taken from the exchange-file parser, and a constraints group, and calls initFilter
 * to sync them. Selecting a filter makes it the current testCaseFilter. Checking or selecting an
 * attribute shows or creates its constraint, and edits to the radios, check box and search text
 * are written straight into the current filter. Only OK stores the list, using Java serialization
 * and Base64 under the key "ExchangeFileFilter"; getFilter returns the last filter made current.
 */
package de.vw.exam.client.execution.testrunner.view.exchangefile;

import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.api.util.RegExpValidator;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.util.TestCaseFilter;
import de.vw.exam.client.utilities.util.color.ColorHelper;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.rcp.RCPTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.eclipse.core.internal.preferences.Base64;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Filter Dialog
 *
 */
public class FilterDialog extends TrayDialog {

	private Composite filterComposite = null;
	private Composite attributeComposite = null;
	private Group filterDetailsGroup = null;

	/**
	 * Names here stay in the same order as filters, so list index i is filters.get(i); the Remove
	 * button and initFilter both depend on this alignment.
	 */
	protected List filterList = null;
	private Button newFilterbutton = null;
	private Button removeFilterButton = null;

	/**
	 * Check-style table behind listViewer; its enabled state also gates the constraints group.
	 */
	private Table attributeList = null;

	// Filter Details.
	protected Button activateRadioButton = null;
	private Button deactivateRadioButton = null;
	private Label searchStringLabel = null;
	protected Text searchText = null;
	/**
	 * Elements are attribute name strings; a checked row means the current filter holds a
	 * constraint for that attribute.
	 */
	protected CheckboxTableViewer listViewer = null;
	private Label filterLabel = null;
	private Label attributeLabel = null;
	
	protected Composite contentArea; 	
	protected Button administrativeCaseCheckBox;

	private Button validateRegExp;
	/**
	 * Pink background put on searchText whenever its text fails RegExpValidator.validate.
	 */
	protected Color errorColor; 

	/**
	 * Loaded in the constructor and written back on OK; the constructor guarantees it is non-null.
	 */
	protected ArrayList<TestCaseFilter> filters; 
	/**
	 * The filter currently selected in filterList; null until one is selected, and the listeners
	 * return early while it is null.
	 */
	protected TestCaseFilter testCaseFilter;

	/**
	 * @param parentShell the parentShell, cannot be null
	 */
	public FilterDialog(Shell parentShell) {
		super(parentShell);
		// Modal shell with only a title and close box, so the dialog cannot be resized.
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
	
		// Runs before any widgets exist so createFilterComposite can list the stored names; if
		// nothing is stored or reading fails, filters stays null and is replaced below by an empty
		// list.
		deserializeFromPreferenceStore();
		
		setHelpAvailable(true);
		if (filters == null){
			filters = new ArrayList<TestCaseFilter>();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);

		newShell.setText("Filter");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {

		contentArea = (Composite) super.createDialogArea(parent);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.horizontalSpacing = 10;
		// Equal-width columns: the filter composite sits on the left and the attribute composite
		// on the right, with the constraints group spanning both below.
		gridLayout.makeColumnsEqualWidth = true;
		contentArea.setLayout(gridLayout);
		// Width and height hint for the whole dialog area.
		GridData gridData = new GridData(600, 400);
		contentArea.setLayoutData(gridData);

		createFilterComposite();
		createAttributeComposite();
		createFilterDetailsGroup();

		// No filter is selected yet, so this initial sync leaves the attribute table and the
		// constraints group disabled.
		initFilter();

		RCPTools.setExamHelp(contentArea, this);
		
		return contentArea;
	}

	private void createFilterComposite() {
		
		//Container
		GridData labelGridData = new GridData();
		// The label spans both columns so it sits above the list and the buttons.
		labelGridData.horizontalSpan = 2;
		GridData newButtonData = new GridData();
		newButtonData.horizontalAlignment = SWT.FILL;
		newButtonData.verticalAlignment = GridData.CENTER;
		GridData removeButtonData = new GridData();
		removeButtonData.horizontalAlignment = GridData.CENTER;
		removeButtonData.verticalAlignment = SWT.BEGINNING;
		
		GridData filterCompositeData = new GridData();
		filterCompositeData.horizontalAlignment = SWT.FILL;
		filterCompositeData.grabExcessVerticalSpace = true;
		filterCompositeData.grabExcessHorizontalSpace = true;
		filterCompositeData.verticalAlignment = SWT.FILL;
		
		GridData filterListData = new GridData();
		// Spanning two rows lets New and Remove stack in the second column beside the list.
		filterListData.verticalSpan = 2;
		filterListData.verticalAlignment = SWT.FILL;
		filterListData.grabExcessVerticalSpace = true;
		filterListData.grabExcessHorizontalSpace = true;
		filterListData.horizontalAlignment = SWT.FILL;
		
        GridLayout filterLayout = new GridLayout();
        filterLayout.numColumns = 2;
        
		filterComposite = new Composite(contentArea, SWT.NONE);
		filterComposite.setLayout(filterLayout);
		filterComposite.setLayoutData(filterCompositeData);
		
		//UserFilter
		filterLabel = new Label(filterComposite, SWT.NONE);
		filterLabel.setText("User Filters:");
		filterLabel.setLayoutData(labelGridData);

		//FilterList
		filterList = new List(filterComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		filterList.setLayoutData(filterListData);
		// Nameless filters are collected and removed after the loop, which avoids changing filters
		// while iterating over it and keeps filters aligned with filterList.
		java.util.List<TestCaseFilter> toBeRemoved = new ArrayList<>();
		
		for (TestCaseFilter f:filters) {
			if (f.getName()==null || f.getName().isEmpty()) {
				toBeRemoved.add(f);
			}
			else {
				filterList.add(f.getName());
			}
		}
		for (TestCaseFilter f:toBeRemoved) {
			filters.remove(f);
		}
		
		filterList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				initFilter();
			}
		});
		
		//Button New
		newFilterbutton = new Button(filterComposite, SWT.NONE);
		newFilterbutton.setText("New");
		newFilterbutton.setLayoutData(newButtonData);
		newFilterbutton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				InputDialog id = new InputDialog(getShell(), "Add New Filter", "Select Filter Name", "New Filter", new IInputValidator(){
					public String isValid(String newText) {
						// An empty name is rejected, and so is a name that exactly matches
						// (case-sensitive) an existing list item; returning null enables OK.
						if (newText.length()==0)
							return "Name must not be empty";
						for (int i=0;i<filterList.getItemCount();i++)
							if (newText.equals(filterList.getItem(i))) 
								return "Name must be unique";
						return null;
					}
				});
				
				if (id.open() == Window.OK) {
					// Appends to both the list and filters so they stay aligned, then selects the
					// new last item so that initFilter makes it current.
					filterList.add(id.getValue());
					filters.add (new TestCaseFilter(id.getValue()));
					filterList.select(filterList.getItemCount()-1);
				}
				// Also runs after Cancel, so the view always matches the current list selection.
				initFilter();
			}
			
		});
	
		//Button remove 
		removeFilterButton = new Button(filterComposite, SWT.NONE);
		removeFilterButton.setText("Remove");
		
		removeFilterButton.setLayoutData(removeButtonData);
		removeFilterButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = filterList.getSelectionIndex();
				// getSelectionIndex is -1 when nothing is selected; removing the same index from
				// both keeps them aligned.
				if (index >=0) {
					filters.remove(index);
					filterList.remove(index);
				}
				initFilter();
			}
		});
		
	}

	private void createAttributeComposite() {
		GridData attributeCompositeData = new GridData(SWT.FILL, SWT.FILL, true, true);
		GridData attributeListData = new GridData(SWT.FILL, SWT.FILL, true, true);
		
		attributeComposite = new Composite(contentArea, SWT.NONE);
		attributeComposite.setLayout(new GridLayout());
		attributeComposite.setLayoutData(attributeCompositeData);

		attributeLabel = new Label(attributeComposite, SWT.NONE);
		attributeLabel.setText("Available Attributes:");

		//List-Table
		attributeList = new Table(attributeComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK);
		attributeList.setLayoutData(attributeListData);
		
		listViewer = new CheckboxTableViewer(attributeList);
		// Attribute names are read once from the exchange-file parser singleton when the dialog
		// area is built.
		String[] attributes = EXAMExchangeFileParser.getInstance().getTestAttributes();
		listViewer.add(attributes);
		listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
					IStructuredSelection s = (IStructuredSelection) event.getSelection();
					String data = (String) s.getFirstElement();
					// The check state decides the result: a checked attribute shows its
					// constraint, creating a default one if needed, while an unchecked attribute
					// has its constraint removed.
					updateFilterDetailsGroup(data, listViewer.getChecked(data));
				}
		});
		listViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Toggling a check box also selects that row, so the selection listener above
				// applies the new check state to the current filter.
				IStructuredSelection s = new StructuredSelection(event.getElement());
				listViewer.setSelection(s);
			}
		});
	}

	private void createFilterDetailsGroup() {
		
		filterDetailsGroup = new Group(contentArea, SWT.NONE);
		filterDetailsGroup.setLayout(new GridLayout(3, false));
		// Spans both columns of contentArea, below the filter and attribute composites.
		GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1);
		filterDetailsGroup.setLayoutData(gridData);
		filterDetailsGroup.setText("Filter Constraints");

		activateRadioButton = new Button(filterDetailsGroup, SWT.RADIO);
		activateRadioButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
		activateRadioButton.setText("Activate TestCase");
		// Active is the default, matching the state shown for an unconstrained attribute.
		activateRadioButton.setSelection(true);
		// Radio buttons sharing a parent deselect each other, and SWT fires a selection event on
		// the deselected button too, so choosing Deactivate reaches this listener with
		// getSelection() false.
		activateRadioButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent e) {
						if (testCaseFilter == null){
							return;
						}
						IStructuredSelection s = (IStructuredSelection) listViewer.getSelection();
						String data = (String) s.getFirstElement();
						// Writes the value to the attribute currently selected in the table.
						testCaseFilter.setActive(data,activateRadioButton.getSelection());
					}
				});

		deactivateRadioButton = new Button(filterDetailsGroup, SWT.RADIO);
		deactivateRadioButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
		deactivateRadioButton.setText("Deactivate TestCase");
		
		administrativeCaseCheckBox = new Button(filterDetailsGroup, SWT.CHECK);
		administrativeCaseCheckBox.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 3, 1));
		administrativeCaseCheckBox.setText("Check AdminCase");
		administrativeCaseCheckBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				if (testCaseFilter == null){
					return;
				}
				IStructuredSelection s = (IStructuredSelection) listViewer.getSelection();
				String data = (String) s.getFirstElement();
				testCaseFilter.setCheckAdministrative(data,administrativeCaseCheckBox.getSelection());
			}
		});
		
		searchStringLabel = new Label(filterDetailsGroup, SWT.NONE);
		searchStringLabel.setText("Search String");

		Display display = Display.getCurrent();
		if (display == null){
			display = Display.getDefault();
		}
		this.errorColor = ColorHelper.getOrCreate(new RGB(255,181,197));
		
		searchText = new Text(filterDetailsGroup, SWT.BORDER);
		searchText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		// Each edit stores the text as the regex of the selected attribute and recolors the field.
		searchText.addModifyListener(new EditRegExpModifyListener());
		
		validateRegExp = new Button(filterDetailsGroup, SWT.NONE);
		validateRegExp.setText("Edit...");
		validateRegExp.addSelectionListener(new EditRegExpSelectionListener());
	}

	
	/**
	 * Default SelectionAdapter for checking a specific regexp
	 *
	 */
	protected class EditRegExpSelectionListener extends SelectionAdapter {
		/** 
		 * {@inheritDoc}
		 */
		public void widgetSelected(SelectionEvent e) {
			RegExpValidator validator = new RegExpValidator();
			// The text returned by the validator dialog replaces the field; setText fires the
			// modify listener, which also stores the text in the filter.
			searchText.setText(validator.showValidateDialog(searchText.getText(),contentArea.getShell()));
			if (RegExpValidator.validate(searchText.getText())) {
				// A null background restores the default color.
				searchText.setBackground(null);
			} else {
				searchText.setBackground(errorColor);
			}
		}
	}
	
	/**
	 * Modify Listener to check searchtext 
	 *
	 */
	protected class EditRegExpModifyListener implements ModifyListener {
		@Override
		public void modifyText(ModifyEvent e) {
				if (testCaseFilter == null){
					return;
				}
				IStructuredSelection s = (IStructuredSelection) listViewer.getSelection();
				String data = (String) s.getFirstElement();
				// The text is stored even when it is not a valid regex; only the background shows
				// the error.
				testCaseFilter.setRegex(data,searchText.getText());
				if (RegExpValidator.validate(searchText.getText())) {
					searchText.setBackground(null);
				} else {
					searchText.setBackground(errorColor);
				}
			}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void okPressed() {
		// Storing runs before super.okPressed closes the dialog.
		serializeToPreferenceStore();
		super.okPressed();
	}

	/**
	 * @param data the data from the testattribute
	 * @param checked indicates, wether the testattribute shall be filtered or not
	 */
	protected void updateFilterDetailsGroup(String data, boolean checked) {
		// The group is enabled only when the attribute is checked and the attribute table itself
		// is enabled.
		setEnabledFilterDetailsGroup(checked);
		if (checked) {
			if (testCaseFilter == null){
				return;
			}
			// The first check of an attribute creates a default constraint: active, empty regex,
			// no admin check.
			if (!testCaseFilter.existFilter(data)){
				testCaseFilter.setFilter(data,true,"",false);
			}
			boolean active  = testCaseFilter.getActive(data);
			activateRadioButton.setSelection(active);
			deactivateRadioButton.setSelection(!active);
			// setText fires the modify listener, which writes the same regex back to the filter.
			searchText.setText(testCaseFilter.getRegex(data));
			
			// set 'check admin case' check box.
			boolean checkAdmin = testCaseFilter.getCheckAdministrative(data);
			administrativeCaseCheckBox.setSelection(checkAdmin);			
			
		} else {
			if (testCaseFilter != null){
				// Unchecking discards the attribute's constraint, and the controls are reset to
				// the defaults.
				testCaseFilter.removeFilter(data);
			}
			activateRadioButton.setSelection(true);
			deactivateRadioButton.setSelection(false);
			searchText.setText("");
			
			// set 'check admin case' check box.
			administrativeCaseCheckBox.setSelection(false);
		}
		
	}

	private void setEnabledFilterDetailsGroup(final boolean enabled) {
		boolean state = enabled;
		// Keeps the details disabled while no filter is selected, even when an attribute row is
		// checked.
		state &= attributeList.getEnabled();
		filterDetailsGroup.setEnabled(state);
		activateRadioButton.setEnabled(state);
		deactivateRadioButton.setEnabled(state);
		searchStringLabel.setEnabled(state);
		searchText.setEnabled(state);
		administrativeCaseCheckBox.setEnabled(state);
	}

	/**
	 *  Selects/Initializes a filter.
	 */
	protected void initFilter() {
		int selectionIndex = filterList.getSelectionIndex();
		if (selectionIndex >= 0) {
			attributeList.setEnabled(true);
			// The index is valid for filters because filterList and filters are kept aligned.
			testCaseFilter = filters.get(selectionIndex);
			
			for (int i = 0; i < attributeList.getItemCount(); i++) {
				String data = (String) listViewer.getElementAt(i);
				// For example, a filter constraining two attributes shows exactly those two rows
				// checked and every other row unchecked.
				listViewer.setChecked(data, testCaseFilter.existFilter(data));
			}
		} else {
			attributeList.setEnabled(false);
			setEnabledFilterDetailsGroup(false);
		}
		// Refreshes the details for the selected attribute, which may be none.
		IStructuredSelection s = (IStructuredSelection) listViewer.getSelection();
		String data = (String) s.getFirstElement();
		updateFilterDetailsGroup(data, listViewer.getChecked(data));
	}

	
	private void serializeToPreferenceStore()  {
			// try-with-resources closes both streams after the write, including on failure.
			try (ByteArrayOutputStream out = new ByteArrayOutputStream(); 
										ObjectOutputStream oos = new ObjectOutputStream(out)) {
				Activator plugin = Activator.getDefault();
				oos.writeObject(filters);
				// The Base64 output is ASCII bytes, so decoding them as UTF-8 gives the stored
				// string unchanged.
				String value = new String(Base64.encode(out.toByteArray()), StandardCharsets.UTF_8);
				plugin.getPreferenceStore().setValue("ExchangeFileFilter", value);
			} catch (IOException e) {
				Log.logger(this).error("Could not store filter settings. ",e);
				}
		
	}
	
	private void deserializeFromPreferenceStore() {
		Activator plugin = Activator.getDefault();
	    String value = plugin.getPreferenceStore().getString("ExchangeFileFilter");
	    // Skips decoding when nothing usable is stored under the key.
	    if (value.length()>1) {
			byte[] bytes = Base64.decode(value.getBytes(StandardCharsets.UTF_8));
			try  (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
				// Replaces the whole list; on failure filters keeps its earlier value, and the
				// constructor falls back to an empty list.
				filters = (ArrayList<TestCaseFilter>) ois.readObject();
			 } catch (IOException | ClassNotFoundException  ex) {
				// unreadable stored settings are ignored
			 }
	    }

	}
	
	/** 
	 * returns the testcasefilter
	 * @return a TestCaseFilter
	 */
	public TestCaseFilter getFilter() {
		// Null if no filter was ever made current in this dialog.
		return testCaseFilter;
	}
}
