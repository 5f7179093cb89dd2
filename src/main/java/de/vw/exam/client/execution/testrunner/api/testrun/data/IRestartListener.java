package de.vw.exam.client.execution.testrunner.api.testrun.data;

/**
 * Listener for the restart feature of the testrunner
 */
public interface IRestartListener {

	/**
	 * Gets no arguments; any run data must be fetched, for example through
	 * Testrunner.getTestrunData().
	 */
	public void restartRunner();
	
}
