package de.vw.exam.client.execution.testrunner.testrun;

import de.vw.exam.client.execution.executionfile.preferences.CodepathProvider;
import de.vw.exam.client.utilities.util.rcp.RCPTools;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * This class is a provider for the directory of the pRunner.
 */
public class PrunnerProvider {
    /**
     * private constructor of this class
     */
    private PrunnerProvider() {

    }

    /**
     * The plugin id for the prunner plugin.
     */
    private static final String PRUNNER_PLUGIN = "de.vw.exam.client.execution.prunner";

    /**
     * @return the prunner path; inside the prunner plugin if it is installed, otherwise the code path.
     */
    public static String getPRunnerPath() {
        final Bundle pRunnerPlugin = Platform.getBundle(PRUNNER_PLUGIN);
        String prunnerBasicPath = "";
        // Both branches return a path ending in a separator, so callers can append a file name
        // directly. With the plugin installed the path points to its build/bin directory.
        if (pRunnerPlugin != null) {
            prunnerBasicPath = RCPTools.getPluginPath(pRunnerPlugin) + "build" + File.separator
                    + "bin" + File.separator;
        } else {
            prunnerBasicPath = CodepathProvider.getCodepath() + File.separator;
        }
        return prunnerBasicPath;
    }
}
