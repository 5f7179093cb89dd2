/*
 * Supplies a two-level tree for the report filter dialog: the exchange data root yields its test
 * campaign, or its test suite when there is no campaign, and a campaign yields its test suites.
 * Suites are leaves, because hasChildren answers true only for campaigns and exchange data, and
 * each element's parent comes from the hierarchical execution object itself.
 */
package de.vw.exam.client.execution.testrunner.filter.ui;

import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;
import de.vw.exam.shared.common.executionfile.model.IHierarchicalExecutionObject;
import de.vw.exam.shared.common.executionfile.model.TestCampaignType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class ExecutionContentProvider implements ITreeContentProvider {

	public Object[] getElements(Object inputElement) {
		final TestCampaignType childTC = ((ExamExchangeDataType)inputElement).getTestCampaign();
		// A campaign takes precedence; the suite is shown only when the data holds no campaign.
		if(childTC!= null) 
			return new TestCampaignType[] {childTC};
		
		final TestSuiteType childTS = ((ExamExchangeDataType)inputElement).getTestSuite();
		if(childTS != null)
			return new TestSuiteType[] {childTS};
		
		// With neither a campaign nor a suite the tree is empty.
		return new Object[0];
	}

	public void dispose() { }

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }

	public Object[] getChildren(Object parentElement) {
		if(parentElement instanceof TestCampaignType) {
			final List<TestSuiteType> suites = ((TestCampaignType)parentElement).getTestSuite();
			return suites.toArray(new TestSuiteType[suites.size()]);
		}
		if(parentElement instanceof ExamExchangeDataType)
			return getElements(parentElement);
		return new Object[0];
	}

	public Object getParent(Object element) {
		if(element instanceof IHierarchicalExecutionObject)
			return ((IHierarchicalExecutionObject)element).getParent();
		return null;
	}

	public boolean hasChildren(Object element) {
		if((element instanceof TestCampaignType) || (element instanceof ExamExchangeDataType))
			return true;
		return false;
	}

}
