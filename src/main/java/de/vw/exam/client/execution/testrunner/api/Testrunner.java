package de.vw.exam.client.execution.testrunner.api;

import de.vw.exam.client.execution.testrunner.api.testrun.data.ITestRunData;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;

/**
 * Class to get access to the testrun data
 */
public class Testrunner {

	/**
	 * Private because the class only offers static access to the shared test run data.
	 */
	private Testrunner() {

	}

	public static ITestRunData getTestrunData() {
		return TestRunData.getInstance();
	}
}
