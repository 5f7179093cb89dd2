package de.vw.exam.client.execution.testrunner.runfromhere;

import de.vw.exam.client.execution.executionfile.adapter.IExecutionStateAdapter;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.executionfile.model.TestGroupType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import org.eclipse.core.runtime.IAdapterManager;

/**
 * Controller for managing the activation of administrative cases.
 */
public class AdminCaseController {

	// instance members
	private IAdapterManager adapterManager;

	/**
	 * Constructor.
	 *
	 * @param adapterManager
	 */
	public AdminCaseController(final IAdapterManager adapterManager){
		this.adapterManager = adapterManager;
	}

	/**
	 * Enables the special Administrative cases (initialization,
	 * deinitialization, exception).
	 *
	 * @param suite
	 */
	public void enableSpecialAdminCases(final TestSuiteType suite){
		// The adapter is looked up by type through a blank TestGroupType, so this one adapter
		// serves every group of the suite.
		IExecutionStateAdapter groupAdapter = adapterManager.getAdapter(new TestGroupType(), IExecutionStateAdapter.class);

		// Only the direct groups of the suite are checked; nested groups with these names are not
		// enabled here.
		for (TestGroupType group : suite.getTestGroup()){

			String name = group.getName();

			// Names must match exactly, including case. These groups are enabled even when they
			// lie before the run-from point, and true is the value passed to enable.
			if ("initialization".equals(name) ||
					"deInitialization".equals(name) ||
					"exception".equals(name)){
				// enable
				groupAdapter.setDisabledState(group, true);
				groupAdapter.updateDisabledHierarchy(group);
			}

		}
	}

	/**
	 * Recursively enables all the administrative cases that belong to the specified
	 * Suite from User files (User and User2).
	 *
	 * @param suite
	 */
	public void enableUserAdminCases(final TestSuiteType suite){

		for (TestGroupType group : suite.getTestGroup()){

			enableUserAdminCases(group);
		}
	}

	/**
	 * Recursively enables all the administrative cases that belong to the specified
	 * group from User files (User and User2).
	 *
	 * @param group
	 */
	private void enableUserAdminCases(final TestGroupType group){

		// Both adapters are looked up by type through blank instances, once per visited group.
		IExecutionStateAdapter groupAdapter = adapterManager.getAdapter(new TestGroupType(), IExecutionStateAdapter.class);
		IExecutionStateAdapter adminCaseAdapter = adapterManager.getAdapter(new TestCaseType(), IExecutionStateAdapter.class);

		// skip if group is not part of the testrun
		if (! groupAdapter.hasEnabledParts(group)){
			return;
		}

		for (Object testOrGroup : group.getTestGroupOrTestCase()){

			if (testOrGroup instanceof TestGroupType){
				// recursively deal with sub groups
				enableUserAdminCases((TestGroupType) testOrGroup);
			}
			else {
				TestCaseType test = (TestCaseType) testOrGroup;

				if ("administrativeCase".equals(test.getType())
						|| "administrativeCase".equals(test.getType())){
					// enable administrative Case

					adminCaseAdapter.setDisabledState(test, true);
					adminCaseAdapter.updateDisabledHierarchy(test);
				}
			}

		}
	}


}
