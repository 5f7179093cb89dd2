package de.vw.exam.client.execution.testrunner.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/**
 * The bundle in the real workbench: started with "-m exit", the plug-in's command-line mode
 * (which runs only when the bundle resolved and started) closes the workbench again.
 */
class WorkbenchStartIT {

    @Test
    void bundleStartsAndClosesTheWorkbenchInCommandLineMode() throws Exception {
        try (Workbench workbench = Workbench.start("-m", "exit")) {
            assertEquals(0, workbench.awaitExit(180), "the workbench did not close itself");
            final String log = workbench.log();
            assertFalse(log.contains("de.vw.exam.client.execution.testrunner"), log);
        }
    }
}
