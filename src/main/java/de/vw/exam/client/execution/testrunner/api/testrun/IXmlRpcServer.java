package de.vw.exam.client.execution.testrunner.api.testrun;

/**
 * Interface between TestRunner and the XmlRpcServerImplementation.
 */
public interface IXmlRpcServer {

	/**
	 * Starts the XML-RPC-Server for Communication.
	 * 
	 * @param port TCP-Port
	 */
	public void start(int port);

	/**
	 * Stops the XML-RPC-Server
	 */
	public void stop();
}
