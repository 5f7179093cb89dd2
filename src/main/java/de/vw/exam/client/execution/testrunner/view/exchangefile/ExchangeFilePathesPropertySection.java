/*
 * Shows the campaign, suite, group and case names of the first selected execution-hierarchy
 * element as four read-only fields in a tabbed property sheet. createControls builds a form
 * holding one titled section, which contains a two-column grid of label and text pairs. refresh
 * later reads the current selection and fills those fields through an adapter from the platform
 * adapter manager. The fields are created in createControls and written in refresh, so refresh
 * relies on createControls having run first. A selection that is not structured, or whose first
 * element has another type, leaves the previous values shown.
 */
package de.vw.exam.client.execution.testrunner.view.exchangefile;

import de.vw.exam.client.execution.executionfile.adapter.IExchangeFileAdapter;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.shared.common.executionfile.model.IHierarchicalExecutionObject;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Property section showing the path information
 * of the full scoped test hierarchy.
 *
 */
public class ExchangeFilePathesPropertySection extends AbstractBasePropertySection {

	
	/**
	 * Created in createControls from the parent's display, and then used to build the form,
	 * section, composite, labels and text fields.
	 */
	private FormToolkit toolkit = null;
	/**
	 * Kept as a field so refresh can set the form's image for the selected element.
	 */
	private Form form;
	
	/**
	 * Read-only fields written only by refresh; the on-screen order is campaign, suite, group,
	 * case, not the declaration order.
	 */
	private Text testCampaignText;
	private Text testCaseText;
	private Text testSuiteText;
	private Text testGroupText;
	private Section pathesSection = null;

	/**
	 * Create the Controls for the details of the HierarchicalExecutable Properties.
	 * @param parent a swt composite
	 * @param aTabbedPropertySheetPage a property sheet page
	 */
	@Override
	public void createControls(final Composite parent, final TabbedPropertySheetPage aTabbedPropertySheetPage) {
		
		super.createControls(parent, aTabbedPropertySheetPage);
		// The parent fills and grabs space in both directions so the form takes the whole tab.
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Create a toolkit:
		toolkit = new FormToolkit(parent.getDisplay());
		
		// Create a form:
		form = toolkit.createForm(parent);
		form.setText("Path Properties");

		GridLayout layout = new GridLayout();
		form.getBody().setLayout(layout);
		
		addHelpActionToToolBarManager(form, getClass());
		// Rebuilds the form toolbar so the help action just added becomes visible.
		form.updateToolBar();

		// Create first section:
		pathesSection = toolkit.createSection(form.getBody(), Section.TITLE_BAR | Section.COMPACT);
		pathesSection.setText("Full Scoped Names");
		pathesSection.setLayout(new GridLayout());
		pathesSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite composite = toolkit.createComposite(pathesSection);
		GridLayout gridLayout = new GridLayout();
		// Two columns pair each label with its text field, so every label must be created directly
		// before its field to keep the rows aligned.
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);
		toolkit.paintBordersFor(composite);
		
	    // Makes the composite the section's client, so the label and field rows appear inside the
	    // titled section.
	    pathesSection.setClient(composite);
	    
	    Label testcampaignLabel = toolkit.createLabel(composite, "TestCampaign:",SWT.NONE);
	    // Labels take the forms title color from the toolkit's color registry so they stand out
	    // from the values.
	    testcampaignLabel.setForeground(toolkit.getColors().getColor("org.eclipse.ui.forms.TITLE"));
	  	// Read-only, so the user can select and copy the value but only refresh changes it.
	  	testCampaignText = toolkit.createText(composite, null, SWT.READ_ONLY);
	  	// Horizontal fill with grab lets the value field stretch with the section width while the
	  	// label keeps its natural size.
	  	GridData gdTestCampaignText = new GridData(SWT.FILL, SWT.CENTER, true, false);
	  	testCampaignText.setLayoutData(gdTestCampaignText);

	  	Label testsuiteLabel = toolkit.createLabel(composite, "TestSuite:",SWT.NONE);
	  	testsuiteLabel.setForeground(toolkit.getColors().getColor("org.eclipse.ui.forms.TITLE"));
	  	testSuiteText = toolkit.createText(composite, null, SWT.READ_ONLY);
	  	GridData gdTestSuiteText = new GridData(SWT.FILL, SWT.CENTER, true, false);
	  	testSuiteText.setLayoutData(gdTestSuiteText);
	    
		Label testgroupLabel = toolkit.createLabel(composite, "TestGroup:",SWT.NONE);
		testgroupLabel.setForeground(toolkit.getColors().getColor("org.eclipse.ui.forms.TITLE"));
	    testgroupLabel.setLayoutData(new GridData());
	    testGroupText = toolkit.createText(composite, null, SWT.READ_ONLY);
	  	GridData gdTestGroupText = new GridData(SWT.FILL, SWT.CENTER, true, false);
	  	testGroupText.setLayoutData(gdTestGroupText);
	    

		Label testcaseLabel = toolkit.createLabel(composite, "TestCase:",SWT.NONE);
		testcaseLabel.setForeground(toolkit.getColors().getColor("org.eclipse.ui.forms.TITLE"));
		testCaseText = toolkit.createText(composite, null, SWT.READ_ONLY);
	  	GridData gdTestCaseText = new GridData(SWT.FILL, SWT.CENTER, true, false);
	  	testCaseText.setLayoutData(gdTestCaseText);

	}
	

	/**
	 * Determine the selected IHierarchicalExecutable and initialize the controls with the data from this Object.
	 */
	@Override
	public void refresh() {
		super.refresh();
		ISelection incoming = getSelection();
		if (incoming instanceof IStructuredSelection) {
			IStructuredSelection selection = (IStructuredSelection) incoming;
			Object treeNode = selection.getFirstElement();
			if (treeNode instanceof IHierarchicalExecutionObject) {
				// The instanceof check above ensures the adapter is looked up only for hierarchy
				// objects; the adapter supplies both the image and the four names.
				IExchangeFileAdapter adapter = Platform.getAdapterManager().getAdapter(treeNode, IExchangeFileAdapter.class);
				// The adapter's image descriptor is turned into an image by ImageHelper and shown
				// in the form title.
				form.setImage(ImageHelper.getImage((adapter.getImageDescriptor(treeNode))));		
				testCaseText.setText(adapter.getTestCase(treeNode));
				// The group field shows the parent test group of the selected element, as returned
				// by the adapter.
				testGroupText.setText(adapter.getParentTestGroup(treeNode));
				testSuiteText.setText(adapter.getTestSuite(treeNode));
				testCampaignText.setText(adapter.getTestCampaign(treeNode));
			}
		}
	}

}
