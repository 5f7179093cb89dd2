/*
 * Extends the exchange-file details section with a read-only "Model Configuration" row and fills
 * it from the selected tree node. createControls must run before refresh, because refresh writes
 * into the label that createControls builds after the superclass controls.
 */
package de.vw.exam.client.execution.testrunner.view.exchangefile;

import de.vw.exam.client.utilities.util.image.ImageConstants;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.shared.common.executionfile.model.IHierarchicalExecutionObject;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Implements the TestSuiteDetails section.
 * 
 */
public class TestSuiteDetailsSection extends ExchangeFileDetailsSection {
	
	private CLabel modelConfigLabel;

	@Override
	public void createControls(final Composite parent, 
			final TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);
		
		final Label label = toolkit.createLabel(infoComposite, "Model Configuration:"); //$NON-NLS-1$
		label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		
		// A bordered CLabel is used rather than a Label so refresh can show an icon next to the
		// name. It spans four columns and takes spare width, while the caption spans two.
		modelConfigLabel = new CLabel(infoComposite, SWT.BORDER);
		toolkit.adapt(modelConfigLabel, false, false);
		modelConfigLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));	
	}
	
	@Override
	protected void refresh(final IHierarchicalExecutionObject treeNode) {
		super.refresh(treeNode);
		
		// Stays null for any node that is not a TestSuiteType, and also when a suite has no config
		// name. In both cases the else branch clears the icon and text.
		String modelConfigName = null;
		
		if (treeNode instanceof TestSuiteType) {
			modelConfigName = ((TestSuiteType) treeNode).getConfigName();
		}
		
		if (modelConfigName != null) {
			modelConfigLabel.setImage(ImageHelper.getImage(ImageConstants.MODEL_CONFIG));
			modelConfigLabel.setText(modelConfigName);
		} else {
			modelConfigLabel.setImage(null);
			modelConfigLabel.setText(""); //$NON-NLS-1$
		}
	}
}
