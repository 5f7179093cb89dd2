package de.vw.exam.client.execution.testrunner.wizard.provider;

import de.vw.exam.client.execution.testrunner.wizard.InputRootTreeViewerInput;
import de.vw.exam.client.report.datamodel.FreeSubtest;
import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Subtest;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * {@link ITreeContentProvider} implementation for the analysis report model.
 * 
 */
public class AnalysisReportContentProvider implements ITreeContentProvider {

	/**
	 * The current input.
	 */
	private Object input;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		// do nothing
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
		// Null is let through so the input can be cleared. Any other type than
		// InputRootTreeViewerInput throws IllegalStateException.
		checkInputType(newInput);
		this.input = newInput;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see InputRootTreeViewerInput#getChildren()
	 */
	@Override
	public Object[] getElements(final Object inputElement) {
		checkInputType(inputElement);
		// The input is stored here as well, so getParent can check a Report against the current
		// root.
		this.input = inputElement;
		return getChildren(inputElement);
	}

	/**
	 * {@inheritDoc}
	 * <ul>
	 * <li>Delegates to {@link InputRootTreeViewerInput#getChildren()} if input is
	 * {@link InputRootTreeViewerInput}</li>
	 * <li>on {@link Report} or {@link Grp} or {@link Test} returns {@link Object} Array of the
	 * groups, the tests with analysis subtests and the analysis subtests among its Subelements</li>
	 * <li>otherwise an empty {@link Object} Array</li>
	 * </ul>
	 */
	@Override
	public Object[] getChildren(final Object parentElement) {

		if (parentElement instanceof InputRootTreeViewerInput) {

			return ((InputRootTreeViewerInput) parentElement).getChildren();
		}

		else if (parentElement instanceof Report || parentElement instanceof Grp || parentElement instanceof Test) {

			// Without a registered IWorkbenchAdapter, control falls through and the element gets
			// no children.
			final IWorkbenchAdapter adapter = Platform.getAdapterManager().getAdapter(parentElement,
					IWorkbenchAdapter.class);

			// if adapter exists for element collect the children relevant for analysis
			if (adapter != null) {
				List<Object> result = new ArrayList<Object>();
				for (Object child : adapter.getChildren(parentElement)) {
					// Groups are always kept, even when they hold no analysis subtests.
					if (child instanceof Grp) {
						result.add(child);
					} else if (child instanceof Test) {
						// Each Test child opens its own DB session to look for a "Begin Analysis:"
						// subtest.
						if (hasAnalysisSubTests((Test) child)) {
							result.add(child);
						}
					} else if (isBeginAnalysisSubTest(child)) {
						result.add(child);
					}
				}
				return result.toArray();
			}

		}

		return new Object[0];
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getParent(final Object element) {

		Object result = null;

		// find parent for dedicated Elements
		if (element instanceof Grp || element instanceof Test || element instanceof Subtest) {

			final IWorkbenchAdapter adapter = Platform.getAdapterManager().getAdapter(element,
					IWorkbenchAdapter.class);

			// if adapter exists for element get parent or null
			if (adapter != null) {
				result = adapter.getParent(element);
			}

		} else if (element instanceof Report) {

			// compare input on parent if element is root of input set it as parent
			if (input == null || !((InputRootTreeViewerInput) input).getActualInput().equals(element)) {
				// A Report is only valid as the root. This throws when no input is set or the
				// Report differs from the input's actual input.
				throw new IllegalStateException("Report " + ((Report) element).getName()
						+ "is not the same as in tree root");
			} else {
				// The cast above holds because checkInputType admits only
				// InputRootTreeViewerInput.
				result = input;
			}

		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasChildren(final Object element) {

		boolean result = false;

		// This answers from the type alone, without filtering. A node may show as expandable while
		// getChildren returns nothing for it.
		if (element instanceof Report || element instanceof Grp || element instanceof Test) {
			result = true;
		}

		return result;
	}

	/**
	 * Checks that the given input is of type {@link InputRootTreeViewerInput}
	 * 
	 * @param input
	 *            the input to check
	 * @throws IllegalStateException
	 *             if the check on the type fails
	 */
	private static void checkInputType(final Object input) {

		if (input == null) {
			return;
		}

		if (!(input instanceof InputRootTreeViewerInput)) {
			throw new IllegalStateException("unexpected type of input: " + input.getClass().getName() + ". Expected "
					+ InputRootTreeViewerInput.class.getName());
		}

	}

	/**
	 * Checks, whether the requested {@link Test} has subtests which are recognized as "Analysis".
	 * 
	 * @param test
	 *            The {@link Test} to check.
	 * @return {@code true} if there are analysis subtests, {@code false} otherwise.
	 */
	private static boolean hasAnalysisSubTests(final Test test) {
		boolean result = false;

		DbSession sessionRO = test.getDbConnection().createSession();
		try {
			// Nothing is written in this session, so flushing at commit is switched off.
			sessionRO.setAutoFlushAtCommit(false);
			sessionRO.beginTransaction();

			// Subtests are read from the instance reloaded in this session, not from the passed
			// one.
			Test testEntity = test.reload(sessionRO);

			// look for a sub test that begins an analysis
			Set<Subtest> subtests = testEntity.getSubtests();
			for (Subtest subtest : subtests) {

				if (isBeginAnalysisSubTest(subtest)) {
					result = true;
					break;
				}
			}

			sessionRO.commitTransaction();
		} finally {
			// This is reached inside a transaction only when the commit was skipped by an
			// exception.
			if (sessionRO.isInsideTransaction()) {
				sessionRO.rollbackTransaction();
			}
		}

		return result;
	}

	private static boolean isBeginAnalysisSubTest(Object o) {
		if (o instanceof FreeSubtest) {
			// The prefix match is case-sensitive and must agree with the label provider.
			if (((FreeSubtest) o).getName().startsWith("Begin Analysis:")) {
				return true;
			}
		}
		return false;
	}

}
