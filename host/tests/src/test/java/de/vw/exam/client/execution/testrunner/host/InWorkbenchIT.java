/*
 * Runs the workbench once with the test fragment and turns each in-workbench JUnit result into a
 * dynamic test. Environment variables tell the workbench where to write the results file, which
 * extra plug-ins to load and, optionally, a test filter. After the workbench has exited, the
 * results file is parsed: each result is a status line followed by its indented trace lines.
 */
package de.vw.exam.client.execution.testrunner.host;

import static org.junit.jupiter.api.Assertions.fail;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

/**
 * Starts the workbench with the test fragment (module tests, src/main/java), which runs its JUnit
 * tests inside the workbench; each of them becomes one test here.
 */
class InWorkbenchIT {

    @TestFactory
    Stream<DynamicTest> testsInTheWorkbench() throws Exception {
        final Path results = Files.createTempDirectory("testrunner-results").resolve("results.txt");
        final String filter = System.getProperty("testrunner.filter");
        final Map<String, String> environment = new HashMap<>(Map.of(
            "TESTRUNNER_TESTS", results.toString(),
            "TESTRUNNER_EXTRA_PLUGINS", System.getProperty("testrunner.testPlugins")));
        if (filter != null) {
            environment.put("TESTRUNNER_TESTS_FILTER", filter);
        }
        final String log;
        // The exit code is not checked; the results file decides. The log and the console output
        // are read before the workbench is closed, because the fallback failure message needs
        // them.
        try (Workbench workbench = Workbench.start(environment)) {
            workbench.awaitExit(900);
            log = workbench.log() + Files.readString(workbench.workspace.resolve("console.txt"));
        }
        // A missing results file means the tests never ran or never reported, so this becomes one
        // failing test that carries the log.
        if (!Files.exists(results)) {
            return Stream.of(DynamicTest.dynamicTest("workbench tests", () -> fail("no results; log:\n" + log)));
        }
        final List<DynamicTest> tests = new ArrayList<>();
        final List<String> lines = new ArrayList<>(List.of(Files.readString(results, StandardCharsets.UTF_8).split("\n")));
        while (!lines.isEmpty()) {
            // A head line is the status, a tab and the test name. For "FAILED\tmyTest()" the
            // status is FAILED and the name is myTest(); splitting at most twice keeps any further
            // tabs inside the name.
            final String[] head = lines.remove(0).split("\t", 2);
            final StringBuilder trace = new StringBuilder();
            // Lines that start with two spaces belong to the trace of the head above them.
            while (!lines.isEmpty() && lines.get(0).startsWith("  ")) {
                trace.append(lines.remove(0)).append('\n');
            }
            // A head without a tab yields no test, and its trace lines have already been taken off
            // the list.
            if (head.length == 2) {
                tests.add(test(head[1], head[0], trace.toString()));
            }
        }
        return tests.stream();
    }

    private static DynamicTest test(final String name, final String status, final String trace) {
        return DynamicTest.dynamicTest(name, () -> {
            // A failed assumption marks skipped and aborted results as aborted here rather than
            // failed. Every status other than SUCCESSFUL then fails with the trace.
            Assumptions.assumeFalse("SKIPPED".equals(status) || "ABORTED".equals(status), name + " " + status);
            if (!"SUCCESSFUL".equals(status)) {
                fail(name + " " + status + "\n" + trace);
            }
        });
    }
}
