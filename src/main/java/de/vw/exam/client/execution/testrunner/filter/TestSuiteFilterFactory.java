/*
 * Builds the suite filter for one settings object. It looks up the execution state adapter for
 * test cases through the platform adapter manager, and picks a query bound to the report's
 * database connection, or a query that returns null when no report is set.
 */
package de.vw.exam.client.execution.testrunner.filter;

import de.vw.exam.client.execution.executionfile.adapter.IExecutionStateAdapter;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.utilities.hibernate.query.DatabaseQuery;
import de.vw.exam.client.utilities.hibernate.query.IQuery;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;

import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.hibernate.HibernateException;

public class TestSuiteFilterFactory {
	
	private TestSuiteFilterFactory() {	
	}
	
	public static ITestSuiteFilter createFilter(final IReportFilterSettings setting) {
		final IExecutionStateAdapter adapter = Platform.getAdapterManager().getAdapter(new TestCaseType(), IExecutionStateAdapter.class);
		final Report report = setting.getReport();
		final IQuery query;
		if(report != null)
			query = new DatabaseQuery(report.getDbConnection());
		else {
			// apply returns before querying while the settings hold no report, so this query's
			// null result is not read in that case.
			query = new IQuery() {
				
				public List<?> execute(String hql) throws HibernateException {
					return null;
				}
			};
		}
		return new ReportTestSuiteFilter(setting, query, adapter);
	}
}
