package de.vw.exam.client.execution.testrunner.api.testrun.data;

import de.vw.exam.client.execution.testrunner.api.testrun.TestRunEvent;
import de.vw.exam.client.execution.testrunner.api.testrun.TestStateListener;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.testrun.logging.TestrunLogging;
import de.vw.exam.client.utilities.util.util.Api;
import de.vw.exam.shared.common.executionfile.model.TestCampaignType;

import java.util.Date;

/**
 * Data of the current test run
 */
@Api
public interface ITestRunData {

	/**
	 * Initialised once, on first use of the interface, with whatever TestRunData.getInstance()
	 * returned at that time.
	 */
	public static final ITestRunData INSTANCE = TestRunData.getInstance();

	/**
	 * Compared with the int run states in ITestRunnerGlobalKeys, such as SUSPEND_DEINIT.
	 */
	public int getTestRunState();

	public TestCaseData getAktTestCaseData();

	public TestGroupData getAktTestGroupData();

	/**
	 * TestCaseData.open() needs this to be non-null and to have a logfile path set.
	 */
	public TestSuiteData getAktTestSuiteData();

	public String[] getSystemConfigurationUUID();

	public String getReportName();

	public String getReportPath();

	public TestrunLogging logging();

	/**
	 * TestCaseData.open() raises exactly one of these two counters per opening, so repeats and
	 * retries are counted again.
	 */
	public int getTestCaseCounter();

	public int getAdministrativeCaseCounter();

	public int getExceptionCount();

	public int getCompleteExceptionCount();

	public void fireTestStateEvent(TestRunEvent e);
	
	public TestCampaignType getTestCampaign();
	
	/** 
	 * @return Wann wurde der TestRun gestartet
	 */
	public Date getStartTime(); 
	
	/**
	 * Liefert die Nummer des aktuellen Durchlaufs der TestKampagne
	 * 
	 * @return current campaign run
	 */
	public int getCurrentCampaignRun();

	/**
	 * @return true, if the testrun runs in debug mode
	 */
	public boolean isDebug();

	/**
	 * 
	 * @param listener
	 *                   listener to register
	 */
	public void addTestStateListener(TestStateListener listener);

	/**
	 * 
	 * @param listener
	 *                   listener to unregister
	 */
	public void removeTestStateListener(TestStateListener listener);

}
