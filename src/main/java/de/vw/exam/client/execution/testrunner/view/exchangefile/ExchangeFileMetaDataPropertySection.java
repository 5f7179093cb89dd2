/*
 * Shows the metadata of a selected test suite as a two-column key/value table in a form.
 * createControls builds the form, section, table and TableViewer, using the content and label
 * providers of the provider package. refresh() reads the first selected element and acts only for
 * a TestSuiteType. It sets the form image from the suite's adapter and passes the suite's list of
 * metadata items to the viewer as input. For any other selection, the table and image keep what
 * they last showed.
 */
package de.vw.exam.client.execution.testrunner.view.exchangefile;

import de.vw.exam.client.execution.executionfile.adapter.IExchangeFileAdapter;
import de.vw.exam.client.execution.testrunner.view.provider.MetaDataContentProvider;
import de.vw.exam.client.execution.testrunner.view.provider.MetaDataLabelProvider;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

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
 * Tabbed properties section that adds a MetaData Viewer to a tabbed
 * properties view.
 * 
 */
public class ExchangeFileMetaDataPropertySection extends AbstractBasePropertySection {

	private FormToolkit formToolkit = null;

	private Form form;

	private TableViewer metaDataViewer;

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		formToolkit = new FormToolkit(parent.getDisplay());
		parent.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		form = formToolkit.createForm(parent);
		form.setText("MetaData Properties");
		GridLayout layout = new GridLayout();
		form.getBody().setLayout(layout);

		addHelpActionToToolBarManager(form, this.getClass());
		form.updateToolBar();

		Section metaDataSection = formToolkit.createSection(form.getBody(),
				ExpandableComposite.TITLE_BAR | Section.DESCRIPTION | ExpandableComposite.EXPANDED);
		metaDataSection.setText("MetaData");
		metaDataSection.setDescription("Show the MetaData for the TestSuite.");
		metaDataSection.setLayout(new GridLayout());
		metaDataSection.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		Composite metaDataComposite = formToolkit.createComposite(metaDataSection, SWT.NONE);
		metaDataComposite.setLayout(new GridLayout());
		metaDataComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		formToolkit.paintBordersFor(metaDataComposite);
		metaDataSection.setClient(metaDataComposite);

		// The drawBorder data key lets paintBordersFor draw a text-style border around the table.
		Table metaDataTable = formToolkit.createTable(metaDataComposite, SWT.NONE);
		metaDataTable.setHeaderVisible(true);
		metaDataTable.setLinesVisible(false);
		metaDataTable.setData("FormWidgetFactory.drawBorder", "textBorder");
		metaDataTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		TableColumn keyColumn = new TableColumn(metaDataTable, SWT.NONE);
		// The key and value columns are each 220 pixels, 440 in total.
		keyColumn.setWidth(220);
		keyColumn.setText("Key");

		TableColumn valueColumn = new TableColumn(metaDataTable, SWT.NONE);
		valueColumn.setWidth(220);
		valueColumn.setText("Value");

		metaDataViewer = new TableViewer(metaDataTable);
		metaDataViewer.setContentProvider(new MetaDataContentProvider());
		metaDataViewer.setLabelProvider(new MetaDataLabelProvider());
		// Starts with no input, so the table is empty until a suite is selected.
		metaDataViewer.setInput(null);
	}

	/**
	 * Method that loads the information into the MetaData section.
	 */
	@Override
	public void refresh() {
		super.refresh();
		ISelection incoming = getSelection();
		if (!(incoming instanceof IStructuredSelection))
			return;

		IStructuredSelection selection = (IStructuredSelection) incoming;
		Object treeNode = selection.getFirstElement();

		// Returns early for non-suite nodes, leaving the previous rows in place.
		if (!(treeNode instanceof TestSuiteType))
			return;

		TestSuiteType ts = (TestSuiteType) treeNode;

		IExchangeFileAdapter adapter = Platform.getAdapterManager().getAdapter(treeNode,
				IExchangeFileAdapter.class);
		form.setImage(ImageHelper.getImage(adapter.getImageDescriptor(ts)));

		// The item list itself is the input; the content provider turns it into rows.
		metaDataViewer.setInput(ts.getMetaData().getMetaDataItem());

	}
}
