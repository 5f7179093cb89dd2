/*
 * Builds a tabbed-property tab whose form holds a two-column Name/Value table, and fills that
 * table with the test attributes of the first selected TestCaseType. createControls must run
 * before refresh, because refresh writes into the form and attributeViewer fields that it creates.
 * On refresh the selection from the base section is checked. The platform adapter manager then
 * supplies an IExchangeFileAdapter, which picks the form icon, and the attribute collection
 * becomes the viewer input. Any selection that is not a TestCaseType leaves the table and icon as
 * they were.
 */
package de.vw.exam.client.execution.testrunner.view.exchangefile;

import de.vw.exam.client.execution.executionfile.adapter.IExchangeFileAdapter;
import de.vw.exam.client.execution.testrunner.view.provider.AttributeContentProvider;
import de.vw.exam.client.execution.testrunner.view.provider.AttributeLabelProvider;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * <code>ExchangeFileAttributePropertySection</code> shows all Attributes for
 * the selected <code>TestCaseType</code> in a <code>TableViewer</code>
 * inside a 'Properties'-View. The attributes are wrapped in a <code>TestAttribute</code> 
 * object.
 * 
 */
public class ExchangeFileAttributePropertySection extends
		AbstractBasePropertySection {

	/** tabular viewer to show attributes of 'executionfile' */
	private TableViewer attributeViewer;

	/** Form container to show 'executionfile' and its contents */
	private Form form;

	/**
	 * Creates the widgets for this tab.
	 * 
	 * @param parent parent Composite
	 * @param aTabbedPropertySheetPage tab
	 */
	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {

		super.createControls(parent, aTabbedPropertySheetPage);

		FormToolkit formToolkit = new FormToolkit(parent.getDisplay());
		
		// The parent gets fill-and-grab grid data so the form grows with the property tab in both
		// directions.
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		form = formToolkit.createForm(parent);
		form.setText("Attribute Properties");

		GridLayout layout = new GridLayout();
		form.getBody().setLayout(layout);
		
		// The help action goes into the form's toolbar manager, and updateToolBar must follow so
		// that the added action is actually shown.
		addHelpActionToToolBarManager(form, this.getClass());
		form.updateToolBar();

		// The section starts expanded and shows both a title bar and the description line set
		// below.
		Section attributeSection = formToolkit.createSection(form.getBody(),
				ExpandableComposite.EXPANDED | Section.DESCRIPTION
						| Section.TITLE_BAR);
		attributeSection.setText("Attributes");
		attributeSection
				.setDescription("Show the attributes for the selected LegacyTestCase.");
		attributeSection.setLayout(new GridLayout());
		attributeSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));

		// Create client composite
		Composite attributeComposite = formToolkit.createComposite(
				attributeSection, SWT.NONE);
		attributeComposite.setLayout(new GridLayout());
		attributeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		
		// This draws the toolkit's flat borders around the children that carry
		// FormToolkit.KEY_DRAW_BORDER, as the table does further down.
		formToolkit.paintBordersFor(attributeComposite);
		// Making the composite the section's client places the table inside the collapsible
		// section.
		attributeSection.setClient(attributeComposite);

		// create the table
		Table attributeTable = formToolkit.createTable(attributeComposite, SWT.NONE);
		attributeTable.setHeaderVisible(true);
		attributeTable.setLinesVisible(false);
		attributeTable.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
		attributeTable.setLayout(new GridLayout());
		attributeTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));

		// create a table first column
		TableColumn keyColumn = new TableColumn(attributeTable, SWT.NONE);
		// Both columns have a fixed width of 220 pixels, 440 in total, and do not resize with the
		// table.
		keyColumn.setWidth(220);
		keyColumn.setText("Name");

		// create a table second column
		TableColumn valueColumn = new TableColumn(attributeTable, SWT.NONE);
		valueColumn.setWidth(220);
		valueColumn.setText("Value");

		// create a viewer
		attributeViewer = new TableViewer(attributeTable);
		attributeViewer.setContentProvider(new AttributeContentProvider());
		attributeViewer.setLabelProvider(new AttributeLabelProvider());
		// With a null input the table stays empty until refresh supplies an attribute collection.
		attributeViewer.setInput(null);

	}

	/**
	 * Refreshes the Section depending on the input.
	 */
	public void refresh() {
		super.refresh();	
		ISelection incoming = getSelection();
		// Non-structured selections are ignored, and for a multi-selection only the first element
		// counts.
		if (incoming instanceof IStructuredSelection) {
			IStructuredSelection selection = (IStructuredSelection) incoming;
			Object treeNode = selection.getFirstElement();

			// Other node types leave the previously shown attributes and icon in place.
			if (treeNode instanceof TestCaseType) {
				TestCaseType tc = (TestCaseType) treeNode;

				// The adapter is looked up through the platform adapter manager so that the
				// adapter registered for the node's type decides which icon descriptor is used.
				IExchangeFileAdapter adapter = Platform
						.getAdapterManager().getAdapter(treeNode,
								IExchangeFileAdapter.class);

				form.setImage(ImageHelper.getImage(adapter
						.getImageDescriptor(tc)));
				// AttributeContentProvider turns this collection into rows, and
				// AttributeLabelProvider fills the Name and Value columns.
				attributeViewer.setInput(tc.getTestAttribute());
			}
		}
	}
}
