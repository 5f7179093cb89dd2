package de.vw.exam.client.execution.testrunner.runfromhere;

import de.vw.exam.client.execution.executionfile.adapter.IExecutionStateAdapter;
import de.vw.exam.shared.common.executionfile.model.IHierarchicalExecutionObject;
import de.vw.exam.shared.common.executionfile.model.TestCampaignType;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.executionfile.model.TestGroupType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import org.eclipse.core.runtime.IAdapterManager;

/**
 * Controller which provides functionality for the "Run from here" function.
 */
public class RunFromHereController implements IRunFromHereController {

	// =====================================================================
	// instance members
	// =====================================================================

	private IAdapterManager adapterManager;

	// =====================================================================
	// constructors, factory methods
	// =====================================================================

	/**
	 * Constructor.
	 *
	 * @param adapterManager
	 */
	public RunFromHereController(final IAdapterManager adapterManager){
		this.adapterManager = adapterManager;
	}

	// =====================================================================
	// business methods
	// =====================================================================

	@Override
	public void runFrom(final IHierarchicalExecutionObject obj){
		// Disabling must come first. The admin-case step then re-enables special groups that the
		// disabling may have switched off, and it skips groups left with no enabled parts.
		disableObjectsBefore(obj);
		enableAdminCases(obj);
	}

	/**
	 * Disables all parts of the execution tree that are
	 * located before the specified object.
	 *
	 * @param object
	 */
	public void disableObjectsBefore(final IHierarchicalExecutionObject object){

		if (object instanceof TestCampaignType){
			// the entire tree runs -> nothing to disable
		}
		else if (object instanceof TestSuiteType){
			disableObjectsBefore((TestSuiteType)object);
		}
		else if (object instanceof TestGroupType){
			disableObjectsBefore((TestGroupType)object);
		}
		else if (object instanceof TestCaseType){
			disableObjectsBefore((TestCaseType)object);
		}

	}

	/**
	 * Enables all administrative cases that belong to the specified object.
	 *
	 * @param obj
	 */
	protected void enableAdminCases(final IHierarchicalExecutionObject obj){
		if (obj instanceof TestCampaignType){
			// the entire tree runs -> nothing to enable
			return;
		}
		else {
			// go up and get suite
			IHierarchicalExecutionObject suite = obj;
			// Walks up from obj, which itself counts, until a suite is found; obj must have a
			// TestSuiteType ancestor.
			while (!(suite instanceof TestSuiteType )){
				suite = suite.getParent();
			}

			AdminCaseController controller = new AdminCaseController(adapterManager);
			controller.enableSpecialAdminCases((TestSuiteType)suite);
			controller.enableUserAdminCases((TestSuiteType)suite);
		}
	}


	// =====================================================================
	// helper methods
	// =====================================================================

	/**
	 * Disables all <b>suites</b> that are located before the specified
	 * <code>ts</code>
	 *
	 * @param ts
	 */
	private void disableObjectsBefore(final TestSuiteType ts){

		IHierarchicalExecutionObject parent = ts.getParent();

		// Only suites directly under a campaign have siblings to disable; for any other parent
		// nothing changes.
		if (parent instanceof TestCampaignType){

			TestCampaignType tc = (TestCampaignType) parent;

			for (TestSuiteType child : tc.getTestSuite()) {

				// Stops at ts, decided by equals, so ts and every suite after it keep their state.
				if (child.equals(ts)){
					break;
				}

				// disable child
				IExecutionStateAdapter adapter =
					adapterManager.getAdapter(child, IExecutionStateAdapter.class);

				// False disables here, while AdminCaseController passes true to enable.
				adapter.setDisabledState(child, false);
			}
		}

	}

	/**
	 * Disables all <b>groups</b> that are located before the specified
	 * <code>tg</code>.
	 *
	 * @param tg
	 */
	private void disableObjectsBefore(final TestGroupType tg){

		// The parent is also refreshed at the end of this method.
		IHierarchicalExecutionObject parent = tg.getParent();

		if (parent instanceof TestSuiteType){

			TestSuiteType ts = (TestSuiteType) parent;

			// disable suites
			disableObjectsBefore(ts);

			// disable sister groups
			for (TestGroupType childGroup: ts.getTestGroup()){

				if (childGroup.equals(tg)){
					break;
				}

				// disable child
				IExecutionStateAdapter adapter =
					adapterManager.getAdapter(childGroup, IExecutionStateAdapter.class);

				adapter.setDisabledState(childGroup, false);
			}
		}
		else if (parent instanceof TestGroupType){

			TestGroupType parentGroup = (TestGroupType) parent;

			// Within the parent group, test cases are disabled wherever they stand; only sibling
			// groups stop at tg.
			for (Object child : parentGroup.getTestGroupOrTestCase()){
				if (child instanceof TestCaseType){

					// disable child
					IExecutionStateAdapter adapter =
						adapterManager.getAdapter(child, IExecutionStateAdapter.class);

					adapter.setDisabledState(child, false);
				}
				else if (child instanceof TestGroupType){

					if (child.equals(tg)){
						break;
					}

					// disable child
					IExecutionStateAdapter adapter =
						adapterManager.getAdapter(child, IExecutionStateAdapter.class);

					adapter.setDisabledState(child, false);
				}
			}
			// recursively go up
			disableObjectsBefore(parentGroup);
		}


		// update disabled hierarchy
		IExecutionStateAdapter adapter =
			adapterManager.getAdapter(parent, IExecutionStateAdapter.class);
		// Runs last, after this level's siblings and, for a group parent, all higher levels have
		// been disabled.
		adapter.updateDisabledHierarchy(parent);
	}

	/**
	 * Disables all <b>test cases</b> that are located before the specified
	 * <code>tc</code>.
	 *
	 * @param tc
	 */
	private void disableObjectsBefore(final TestCaseType tc){

		// A test case's parent is assumed to be a group; any other parent type throws
		// ClassCastException.
		TestGroupType parent = (TestGroupType) tc.getParent();

		for (Object child : parent.getTestGroupOrTestCase()){

			// Sibling groups are disabled regardless of position; only sibling test cases stop at
			// tc.
			if (child instanceof TestGroupType){
				// disable child
				IExecutionStateAdapter adapter =
					adapterManager.getAdapter(child, IExecutionStateAdapter.class);

				adapter.setDisabledState(child, false);
			}
			else if (child instanceof TestCaseType){

				if (child.equals(tc)){
					break;
				}

				// disable child
				IExecutionStateAdapter adapter =
					adapterManager.getAdapter(child, IExecutionStateAdapter.class);

				adapter.setDisabledState(child, false);
			}

		}

		// update disabled hierarchy
		IExecutionStateAdapter adapter =
			adapterManager.getAdapter(parent, IExecutionStateAdapter.class);

		// The group is refreshed before recursing up, which then disables the groups and suites
		// before it.
		adapter.updateDisabledHierarchy(parent);

		// go to parent
		disableObjectsBefore(parent);
	}


}
