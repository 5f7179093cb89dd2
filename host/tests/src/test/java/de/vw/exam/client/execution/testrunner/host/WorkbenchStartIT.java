package de.vw.exam.client.execution.testrunner.host;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The bundle in the real workbench.
 */
class WorkbenchStartIT {

    @Test
    void bundleResolvesInTheWorkbench() throws Exception {
        try (Workbench workbench = Workbench.start()) {
            assertTrue(workbench.awaitWorkbench(180), "the workbench did not come up");
            final String log = workbench.log();
            assertFalse(log.contains("de.vw.exam.client.execution.testrunner"), log);
        }
    }
}
