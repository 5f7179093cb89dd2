/*
 * Runs an XML-RPC web server for test runs. start builds the server on the given port, sets the
 * config and registers one handler class for each contribution to the rpchandler extension point
 * under its key. It then calls each handler's start callback with the shared TestRunData, and only
 * after that starts listening. stop calls the handlers' stop callbacks and shuts the server down.
 * The webServer field marks whether a server is active: start does nothing while it is set, and
 * any failure resets it to null so that a later start can try again.
 */
package de.vw.exam.client.execution.testrunner.testrun;

import de.vw.exam.client.execution.testrunner.api.testrun.IXmlRpcServer;
import de.vw.exam.client.execution.testrunner.api.testrun.TestRunXmlRpcHandler;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.utilities.util.log.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcServer;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Implementation of the XMLRpcServer-plugin (none static).
 */
public class TestRunXMLRpcServer implements IXmlRpcServer {

    /**
     * Non-null from a successful start until stop. While it is set, start does nothing.
     */
    private WebServer webServer = null;
    /**
     * Filled in start from the extension point and cleared only at the next start; stop uses it
     * for the stop callbacks.
     */
    private List<TestRunXmlRpcHandler> testRunXmlRpcHandlers = new ArrayList<TestRunXmlRpcHandler>();

    /**
     * Starts XMLRpc-Server
     *
     * @param portNumber
     *            Number of port through which XMLRpc-Server listens to calls
     */
    @SuppressWarnings("deprecation")
    @Override
    public void start(int portNumber) {


        // A second start while the server runs returns early, keeping the existing port and
        // handlers.
        if (webServer != null) {
            return;
        }
        // Clearing the list keeps handlers from an earlier start from receiving callbacks twice.
        testRunXmlRpcHandlers.clear();

        Thread currentThread = Thread.currentThread();
        ClassLoader contextClassLoader = currentThread.getContextClassLoader();
        // During setup the thread's context class loader is this class's loader, and the finally
        // block restores the previous one on every path. Class lookups that go through the context
        // loader therefore resolve against this bundle.
        currentThread.setContextClassLoader(this.getClass().getClassLoader());
        try {
            webServer = new WebServer(portNumber);

            XmlRpcServer xmlRpcServer = webServer.getXmlRpcServer();
            XmlRpcServerConfigImpl config = new XmlRpcServerConfigImpl();
            config.setEncoding("UTF-8");
            config.setKeepAliveEnabled(true);
            xmlRpcServer.setConfig(config);

            PropertyHandlerMapping phm = new PropertyHandlerMapping();

            try {
                IExtensionPoint point = Platform.getExtensionRegistry()
                        .getExtensionPoint(
                                "de.vw.exam.client.execution.testrunner.rpchandler");
                IConfigurationElement[] xmlRpcHandlerDeclarations = point
                        .getConfigurationElements();
                for (IConfigurationElement configurationElement : xmlRpcHandlerDeclarations) {
                    String xmlRpcHandlerKey = configurationElement
                            .getAttribute("key");
                    try {
                        TestRunXmlRpcHandler xmlRpcHandler = (TestRunXmlRpcHandler) configurationElement
                                .createExecutableExtension("handler");
                        // The class is registered, not the instance, so its public methods become
                        // callable as "key.method", and the mapping creates its own handler
                        // objects. The instance created here is kept only for the start and stop
                        // callbacks.
                        phm.addHandler(xmlRpcHandlerKey,
                                xmlRpcHandler.getClass());
                        testRunXmlRpcHandlers.add(xmlRpcHandler);
                    } catch (CoreException e) {
                        // Either exception from a single contribution ends the whole start: the
                        // outer catch of RuntimeException logs it and resets webServer. Handlers
                        // already added stay in the list until the next start.
                        throw new RuntimeException(
                                "Error initializing XMLRPC Handler.\nCould not create executable extension.",
                                e);
                    } catch (ClassCastException e) {
                        throw new RuntimeException(
                                "Error initializing XMLRPC Handler.\nExtending plugin does not use a class implementing XMLRPCHandler for extension point de.vw.exam.client.execution.testrunner.xmlRpcHandler.",
                                e);
                    }
                }
            } catch (XmlRpcException e) {
                Log.logger(this).error(
                        "Error in adding the handler-classes to the XML-RPC Server",
                        e);
            }
            xmlRpcServer.setHandlerMapping(phm);



            // This is the config object set earlier, so the cast holds. Turning off extensions
            // limits the server to standard XML-RPC types, and requests must carry a content
            // length.
            XmlRpcServerConfigImpl serverConfig = (XmlRpcServerConfigImpl) xmlRpcServer
                    .getConfig();
            serverConfig.setEnabledForExtensions(false);
            serverConfig.setContentLengthOptional(false);


            // init TestRunData:XMLRpcData
            for (TestRunXmlRpcHandler testRunXmlRpcHandler : testRunXmlRpcHandlers) {
                // Handlers get their start callback before the server accepts connections, so
                // their setup on TestRunData is done before any request can arrive.
                testRunXmlRpcHandler.onStartXMLPRCServer(TestRunData
                        .getInstance());
            }

            try {
                // If binding or starting fails with an IOException, webServer is reset, so the
                // guard at the top lets a later start try again.
                webServer.start();

                try {
                    // The calling thread waits 500 ms after the server is started, before start
                    // returns.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }

            } catch (IOException e) {
                Log.logger(this).error("Error starting the XML-RPC Server", e);
                webServer = null;
            }
        } catch (RuntimeException re) {
            Log.logger(this).error("Error starting the XML-RPC Server", re);
            webServer = null;
        } finally {
            currentThread.setContextClassLoader(contextClassLoader);
        }
    }


    /**
     * Stops XMLRpc-Server
     */
    @SuppressWarnings("deprecation")
    @Override
    public void stop() {
        Thread currentThread = Thread.currentThread();
        ClassLoader contextClassLoader = currentThread.getContextClassLoader();
        currentThread.setContextClassLoader(this.getClass().getClassLoader());

        // Every handler kept from the last start is notified, even when no server is running,
        // because the list is cleared only in start.
        for (TestRunXmlRpcHandler testRunXmlRpcHandler : testRunXmlRpcHandlers) {
            testRunXmlRpcHandler.onStopXMLPRCServer(TestRunData.getInstance());
        }

        try {
            // After shutdown the field is reset, so start builds a new server on its next call.
            if (webServer != null) {
                webServer.shutdown();
                webServer = null;
            }
        } catch (RuntimeException re) {
            Log.logger(this).error("Error server shuting down the XML-RPC Server", re);
        } finally {
            currentThread.setContextClassLoader(contextClassLoader);
        }
    }
}
