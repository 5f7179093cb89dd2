package de.vw.exam.client.execution.testrunner.testrun.report;

import java.util.Date;

/**
 * Report target used by test groups.
 */
public interface ITestGroupReportTarget extends ITarget {

	/******************************************
	 * constants for calling methods
	 *****************************************/

	int INITGROUP = 201;
	/**
	 * Group codes lie in the 200 to 206 range, starting at DISPOSE = 200. They must stay distinct
	 * from the test case and suite ranges.
	 */
	int CLOSEGROUP = 202;
	int ADDGROUP = 203;
	int ADDTEST = 204;
	int REPEATGROUP = 205;
	int ADDADMINTEST = 206;
	int DISPOSE = 200;

	/******************************************
	 * methods to save data into the report
	 *****************************************/

	/**
	 * has to be called to initiate the TestGroup report.
	 */
	void initGroup(String groupName, String testValuation,
			String groupIdentifier, Date startTime);

	/**
	 * closes the TestGroup report.
	 */
	void closeGroup(String testValuation);

	/**
	 * create a subgroup
	 */
	ITestGroupReportTarget addGroup();

	/**
	 * Returns the target that the new test case inside this group reports to.
	 */
	ITestCaseReportTarget addTest();

	ITestCaseReportTarget addAdminTest();

	ITestGroupReportTarget repeatGroup();

}
