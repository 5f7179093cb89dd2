/*
 * Builds a "Report" group that shows the chosen report in a white bordered label, with Browse and
 * Clear push buttons. Callers create the widgets with createPartControl, attach their own
 * listeners to the two buttons, push a report in with setReport and switch all four widgets with
 * setEnabled. The group keeps no report of its own, only what the label shows.
 */
package de.vw.exam.client.execution.testrunner.filter.ui;

import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.utilities.util.image.ImageHelper;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;

class ReportGroup {

	private Group reportGroup;

	private CLabel reportLabel;

	private Button browseButton;

	private Button clearButton;

	public void createPartControl(Composite parent) {

		reportGroup = new Group(parent, SWT.NONE);
		reportGroup.setText("Report");
		// Three columns put the label and both buttons on a single row, and only the label takes
		// the spare width.
		reportGroup.setLayout(new GridLayout(3, false));
		reportGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		reportLabel = new CLabel(reportGroup, SWT.BORDER);
		reportLabel.setBackground(PlatformUI.getWorkbench().getDisplay()
				.getSystemColor(SWT.COLOR_WHITE));
		reportLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		browseButton = new Button(reportGroup, SWT.PUSH);
		browseButton.setText("&Browse...");

		clearButton = new Button(reportGroup, SWT.PUSH);
		clearButton.setText("Clear");
	}

	/**
	 * Label text and image come from the report's workbench adapter when one can be loaded;
	 * otherwise the report name is shown with no image. Null clears the label. Call this only
	 * after createPartControl, because reportLabel is created there.
	 */
	public void setReport(Report report) {
		if (report != null) {
			IWorkbenchAdapter workbenchAdapter = (IWorkbenchAdapter) Platform
					.getAdapterManager().loadAdapter(report,
							IWorkbenchAdapter.class.getName());
			if (workbenchAdapter != null) {
				reportLabel.setText(workbenchAdapter.getLabel(report));
				reportLabel.setImage(ImageHelper
						.getImage(workbenchAdapter.getImageDescriptor(report)));
			} else {
				reportLabel.setText(report.getName());
				reportLabel.setImage(null);
			}
		} else {
			reportLabel.setText("");
			reportLabel.setImage(null);
		}
	}

	/**
	 * A listener passed before createPartControl, or after the button is disposed, is dropped
	 * without notice.
	 */
	public void addBrowseButtonListener(SelectionListener listener) {
		if (browseButton != null && !browseButton.isDisposed())
			browseButton.addSelectionListener(listener);
	}

	public void addClearButtonListener(SelectionListener listener) {
		if (clearButton != null && !clearButton.isDisposed())
			clearButton.addSelectionListener(listener);
	}

	/**
	 * This assumes createPartControl has run, since all four widget fields are null before that.
	 */
	public void setEnabled(boolean state) {
		reportGroup.setEnabled(state);
		reportLabel.setEnabled(state);
		browseButton.setEnabled(state);
		clearButton.setEnabled(state);
	}

}
