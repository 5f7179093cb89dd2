/*
 * Shows a read-only, wrapping multi-line description for the first selected
 * IHierarchicalExecutionObject inside a form titled "Description". createControls must run before
 * refresh, because refresh writes into the descriptionText widget that it creates. On refresh the
 * platform adapter manager supplies an IExchangeFileAdapter, whose description for the node
 * replaces the text. Selections of any other kind leave the text unchanged.
 */
package de.vw.exam.client.execution.testrunner.view.exchangefile;

import de.vw.exam.client.execution.executionfile.adapter.IExchangeFileAdapter;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.shared.common.executionfile.model.IHierarchicalExecutionObject;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * <code>ExchangeFileDescriptionSection</code> shows a description for an
 * <code>IHierarchicalExecutionObject</code> which is selected in the view.
 * 
 *
 */
public class ExchangeFileDescriptionSection extends AbstractBasePropertySection {

	/** Form container to show 'kind' of object and its contents */
	private Form form;

	/** Widget to render the description */
	private Text descriptionText;

	/** Toolkit used to create and render widgets */
	private FormToolkit formToolkit = null;

	/** container object for description */
	private Section descriptionSection = null;

	/**
	 * Creates the widgets for this tab.
	 * 
	 * @param parent parent Composite
	 * @param aTabbedPropertySheetPage tab
	 */	
	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);

		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// The toolkit is kept in a field rather than a local variable, so it stays reachable after
		// createControls returns.
		formToolkit = new FormToolkit(parent.getDisplay());

		form = formToolkit.createForm(parent);
		form.setText("Description");

		GridLayout formLayout = new GridLayout();
		form.getBody().setLayout(formLayout);
		// The form icon is fixed and loaded through the plug-in Activator; it does not depend on
		// the selection.
		form.setImage(Activator
				.getImage("icons/obj16/description.gif"));

		addHelpActionToToolBarManager(form, this.getClass());
		form.updateToolBar();

		// NO_TITLE suppresses the section's title row, so the form title alone labels the tab and
		// the text set next is not rendered.
		descriptionSection = formToolkit.createSection(form.getBody(),
				ExpandableComposite.NO_TITLE
						| ExpandableComposite.EXPANDED);

		descriptionSection.setText("Description");
		descriptionSection.setLayout(new GridLayout());
		descriptionSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));

		// Create client composite
		Composite composite = formToolkit.createComposite(descriptionSection);
		composite.setLayout(new GridLayout());
		formToolkit.paintBordersFor(composite);
		// Setting the composite as client places the text widget inside the expanded section.
		descriptionSection.setClient(composite);

		// No initial value is passed, so the field stays blank until the first matching selection
		// arrives.
		descriptionText = formToolkit.createText(composite, null, SWT.MULTI
				| SWT.WRAP);

		// Fill-and-grab layout gives the wrapping text the full width and height to wrap into.
		descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		// The field is read-only, so users can select and copy the description but not change it.
		descriptionText.setEditable(false);
	}

	/**
	 * Refreshes the Section depending on the input.
	 */
	public void refresh() {
		super.refresh();
		ISelection incoming = getSelection();
		// Only the first element of a structured selection is considered.
		if (incoming instanceof IStructuredSelection) {
			IStructuredSelection selection = (IStructuredSelection) incoming;
			Object treeNode = selection.getFirstElement();

			if (treeNode instanceof IHierarchicalExecutionObject) {

				IExchangeFileAdapter adapter = Platform
						.getAdapterManager().getAdapter(treeNode,
								IExchangeFileAdapter.class);

				// The adapter registered for the node's type produces the description, which
				// overwrites whatever the previous selection showed.
				descriptionText.setText(adapter.getDescription(treeNode));
			}
		}
	}

}
