package de.vw.exam.client.execution.testrunner.api.testrun;

import de.vw.exam.client.execution.testrunner.api.testrun.data.ITestRunData;
import de.vw.exam.client.utilities.util.util.Api;

/**
 * Testrun XMLRPC Handler
 */
@Api
public interface TestRunXmlRpcHandler  {
	 
	/**
	 * Called on Start of XML-RPC-Server.
	 * 
	 * @param testRunData Data of Testrun
	 */
	public void onStartXMLPRCServer(ITestRunData testRunData);
	 
	/**
	 * Called on Stop of XML-RPC-Server.
	 * 
	 * @param testRunData Data of Testrun
	 */
	public void onStopXMLPRCServer(ITestRunData testRunData);
}
