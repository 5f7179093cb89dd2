/*
 * Tree dialog for picking report entities that remembers the picked entities between openings. On
 * OK the selection is turned into link strings and stored under one key in the given dialog
 * settings. On the next opening those links are resolved back into entities and used as the
 * initial selection. The same settings object also holds the dialog's size and position.
 */
package de.vw.exam.client.execution.testrunner.filter.ui;

import de.vw.exam.client.common.core.links.DatabaseNotConnectedException;
import de.vw.exam.client.common.core.links.InvalidLinkTargetException;
import de.vw.exam.client.report.common.labelprovider.ValuationWorkbenchLabelProvider;
import de.vw.exam.client.report.common.links.LinkFactory;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.util.persistence.DialogSettingsPersistenceContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

public class ReportTreeSelectionDialog extends ElementTreeSelectionDialog {

	private final static String SELECTION = "selection";
	
	private DialogSettingsPersistenceContext persistence;

	private IDialogSettings settings;

	/**
	 * By default, reports are labelled by a valuation label provider wrapped with the workbench
	 * decorators, and the lazy content provider keeps reports as leaves.
	 */
	public ReportTreeSelectionDialog(Shell parent, IDialogSettings settings) {
		this(parent, new DecoratingLabelProvider(
				new ValuationWorkbenchLabelProvider(), PlatformUI.getWorkbench()
						.getDecoratorManager().getLabelDecorator()),
				new ReportLazyLoadingContentProvider(), settings);
	}

	public ReportTreeSelectionDialog(Shell parent,
			ILabelProvider labelProvider, ITreeContentProvider contentProvider,
			IDialogSettings settings) {
		super(parent, labelProvider, contentProvider);
		this.settings = settings;
		persistence = new DialogSettingsPersistenceContext(settings);
	}

	@Override
	protected IDialogSettings getDialogBoundsSettings() {
		return settings;
	}

	@Override
	protected void okPressed() {
		// The result is stored before the superclass handles OK, so the next opening can preselect
		// it.
		save(getResult());
		super.okPressed();
	}

	/**
	 * A null result stores nothing and keeps the earlier links. Elements that are not a
	 * ReportModelEntity, or that yield a null or empty link, are left out, so a fully filtered
	 * selection stores an empty array.
	 */
	private void save(Object[] selection) {
		if (selection == null)
			return;
		Collection<String> links = new ArrayList<String>();
		for (Object o : selection) {
			if (o instanceof ReportModelEntity) {
				String link = LinkFactory.createLink((ReportModelEntity) o);
				if (link != null && !link.isEmpty())
					links.add(link);
			}
		}
		persistence.storeStringArray(SELECTION, links.toArray(new String[links.size()]));
	}

	@Override
	protected List<?> getInitialElementSelections() {
		// Once any array has been stored, even an empty one, it replaces the superclass's initial
		// selection. Links that fail to resolve, or that need an unconnected database, are
		// skipped.
		String[] selection = persistence.getStringArray(SELECTION);
		if (selection != null) {
			List<Object> result = new ArrayList<Object>();
			for (String link : selection) {
				ReportModelEntity e;
				try {
					e = LinkFactory.resolveLink(link);
					result.add(e);
				} catch (InvalidLinkTargetException e1) {
				} catch (DatabaseNotConnectedException e2) {
				}
			}
			return result;
		} else {
			return super.getInitialElementSelections();
		}
	}
}
