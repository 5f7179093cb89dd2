/*
 * Starts the real workbench in command-line mode with the exit action and checks three things:
 * that it closed itself with exit code 0 within 180 seconds, that its error log never names the
 * plug-in, and that the workspace holds a reports folder.
 */
package de.vw.exam.client.execution.testrunner.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The bundle in the real workbench: started with "-m exit", the plug-in's command-line mode
 * (which runs only when the bundle resolved and started) closes the workbench again; start.sh has
 * made the default report folder.
 */
class WorkbenchStartIT {

    @Test
    void bundleStartsAndClosesTheWorkbenchInCommandLineMode() throws Exception {
        try (Workbench workbench = Workbench.start("-m", "exit")) {
            assertEquals(0, workbench.awaitExit(180), "the workbench did not close itself");
            final String log = workbench.log();
            // The whole log is the failure message, so a failing run shows what was logged.
            assertFalse(log.contains("de.vw.exam.client.execution.testrunner"), log);
            assertTrue(Files.isDirectory(workbench.workspace.resolve("reports")), "no default report folder");
        }
    }
}
