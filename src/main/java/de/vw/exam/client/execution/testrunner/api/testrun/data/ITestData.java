package de.vw.exam.client.execution.testrunner.api.testrun.data;

import java.util.Date;

/**
 * Parent interface for testcase, testsuite and testgroup data
 */
public interface ITestData {

	/**
	 * TestCaseData lets open() follow close() to start another run of the same object.
	 */
	public void close();

	public void open();

	public Date getStartTime();

	public String getDuration();

}
