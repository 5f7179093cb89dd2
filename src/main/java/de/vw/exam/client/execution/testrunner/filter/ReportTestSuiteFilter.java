/*
 * Activates test cases in a test suite according to how they were valued in a stored report. apply
 * first loads every row of test case id and valuation for the report through the query into
 * testCases, collecting repeated ids into one list. It then walks the suite's groups recursively
 * down to each test case. A case found in the report is activated when its valuations differ, or
 * when its one shared valuation is enabled in the settings. A case absent from the report is
 * activated only if the settings ask for new cases.
 */
package de.vw.exam.client.execution.testrunner.filter;

import de.vw.exam.client.execution.executionfile.adapter.IExecutionStateAdapter;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.utilities.hibernate.query.IQuery;
import de.vw.exam.shared.common.executionfile.model.TestAttributeType;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.executionfile.model.TestGroupType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportTestSuiteFilter implements ITestSuiteFilter {   

	private final static String HQL = "SELECT tc.testCaseId, tc.valuation FROM Test tc WHERE tc.grp.report.id = {0}";
	
	private final IReportFilterSettings settings;
	private final IExecutionStateAdapter adapter;
	private final IQuery query;
	/**
	 * Maps a test case id to every valuation the report holds for it, in query order; apply fills
	 * it and the per-case apply reads it.
	 */
	private final Map<String, List<ValuationEnum>> testCases;
	
	public ReportTestSuiteFilter(final IReportFilterSettings setting, final IQuery testCaseQuery, final IExecutionStateAdapter testCaseAdapter) {
		this.settings = setting;
		this.query = testCaseQuery;
		this.adapter = testCaseAdapter;
		this.testCases = new HashMap<String, List<ValuationEnum>>();
	}
	
	public void apply(final TestSuiteType testsuite) {
		final Report report = settings.getReport();		
		if(report == null) return; // nothing to do
		
		// read the testCases from the database
		final String hql = MessageFormat.format(HQL, String.valueOf(report.getId()));
		final List<?> result = query.execute(hql);
		
		for(final Object item : result) {
			// Each row is an Object array in the order of the SELECT clause: index 0 is the id and
			// index 1 the valuation.
			final String testCaseId = (String)((Object[])item)[0];
			final ValuationEnum valuation = (ValuationEnum)((Object[])item)[1];
			if(!testCases.containsKey(testCaseId)) {
				final List<ValuationEnum> valuations = new ArrayList<ValuationEnum>();
				valuations.add(valuation);
				testCases.put(testCaseId, valuations);
			}
			else {
				testCases.get(testCaseId).add(valuation);
			}
		}
						
		for(final TestGroupType group : testsuite.getTestGroup()) {
			apply(group);
		}
	}
	
	private void apply(final TestGroupType group) {
		for(final Object testOrGroup : group.getTestGroupOrTestCase()) {
			if(testOrGroup instanceof TestGroupType) {
				apply((TestGroupType)testOrGroup);
			} else {
				apply((TestCaseType)testOrGroup);
			}
		}
	}
	
	private void apply(final TestCaseType test) {
		// Administrative cases are never activated by this filter.
		if(test.getType().equals("administrativeCase") || test.getType().equals("administrativeCase")) return;
		final String testCaseId = getTestCaseId(test);
		final List<ValuationEnum> valuations = testCases.get(testCaseId);
		if(valuations != null) {	
			if(valuations.size() == 1) {
				final ValuationEnum valuation = valuations.get(0);
				if(matches(valuation))
					activate(test);
			}
			else {
				// differing valuations always activate the test
				final ValuationEnum valuation = valuations.get(0);
				// Example: [PASS, FAIL] activates at the first mismatch and returns; [FAIL, FAIL]
				// falls through to matches(FAIL), just like a single FAIL.
				for(final ValuationEnum val : valuations)
				{
					if(!val.equals(valuation)) {
						activate(test);
						return;
					}
				}
				if(matches(valuation))
					activate(test);
			}
				
		}
		else if(settings.isActivateNew())
			activate(test);
	}
	
	/**
	 * Sets the case active, then has the adapter carry the change up through the case's parents.
	 */
	private void activate(final TestCaseType test) {
		adapter.setActivationState(test, true);
		adapter.updateHierarchy(test);
	}
	
	/**
	 * Returns the value of the first attribute labelled testCaseId, or the initial value if the
	 * case has no such attribute; the result is the key into testCases.
	 */
	private static String getTestCaseId(final TestCaseType test) {
		String testCaseId="";
		for(final TestAttributeType atr : test.getTestAttribute()) {
			if(atr.getLabel().equals("testCaseId")) {
				testCaseId = atr.getValue();
				break;
			}
		}
		return testCaseId;
	}
			
	/**
	 * Maps a valuation to its checkbox in the settings; a valuation other than these five never
	 * matches.
	 */
	private boolean matches(final ValuationEnum valuation) {
		switch(valuation) {
		case INFO  : return settings.isInfo();
		case PASS  : return settings.isPass();
		case OPEN  : return settings.isOpen();
		case FAIL  : return settings.isFail();
		case ERROR : return settings.isError();
		default    : return false;
		}		
	}
}
