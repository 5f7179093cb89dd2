/*
 * Runs this bundle's JUnit test classes when the workbench starts and TESTRUNNER_TESTS is set;
 * without it, earlyStartup returns at once. Discovery finds every *Test.class under the tests
 * package and, if TESTRUNNER_TESTS_FILTER is set, keeps those whose simple name matches it. The
 * classes run on a launcher with only the Jupiter engine, whose listener appends one line per
 * test, with an indented stack trace on failure, to a shared StringBuilder. The text is then
 * written to the result file with an atomic move, and the workbench is closed. The thread's
 * context class loader is switched to the bundle's loader for the run and restored afterwards.
 */
package de.vw.exam.client.execution.testrunner.tests;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import de.vw.exam.client.execution.testrunner.internal.Activator;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.discovery.ClassSelector;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs this fragment's JUnit tests inside the started workbench when the environment variable
 * TESTRUNNER_TESTS names a result file (TESTRUNNER_TESTS_FILTER: a regular expression on the test
 * classes' simple names), writes one line per test to that file and closes the workbench.
 */
public class TestsStartup implements IStartup {

    /**
     * Slash-separated path of the tests package in the bundle; it also marks where the class name
     * starts within an entry's URL path.
     */
    private static final String PACKAGE = "de/vw/exam/client/execution/testrunner/tests";

    @Override
    public void earlyStartup() {
        final String results = System.getenv("TESTRUNNER_TESTS");
        if (results == null) {
            return;
        }
        // Collects all result lines from the listener callbacks and from the catch block below.
        final StringBuilder out = new StringBuilder();
        final Thread thread = Thread.currentThread();
        final ClassLoader previous = thread.getContextClassLoader();
        // JUnit resolves classes through the context class loader; the bundle's loader lets it see
        // the test classes. finally restores the old loader even if the run fails.
        thread.setContextClassLoader(TestsStartup.class.getClassLoader());
        try {
            // the tests use the plug-in as the workbench has started it
            FrameworkUtil.getBundle(TestsStartup.class).start(Bundle.START_TRANSIENT);
            // With auto-registration off, only the Jupiter engine added here and the listener
            // below take part; nothing is picked up from ServiceLoader files on the class path.
            final Launcher launcher = LauncherFactory.create(LauncherConfig.builder()
                .enableTestEngineAutoRegistration(false)
                .enableTestExecutionListenerAutoRegistration(false)
                .enablePostDiscoveryFilterAutoRegistration(false)
                .enableLauncherDiscoveryListenerAutoRegistration(false)
                .enableLauncherSessionListenerAutoRegistration(false)
                .addTestEngines(new JupiterTestEngine()).build());
            launcher.execute(LauncherDiscoveryRequestBuilder.request().selectors(testClasses()).build(),
                new TestExecutionListener() {
                    @Override
                    public void executionFinished(final TestIdentifier test, final TestExecutionResult result) {
                        // executionFinished also fires for the engine and class containers; only
                        // actual tests get a line.
                        if (test.isTest()) {
                            record(out, test.getLegacyReportingName(), test.getUniqueId(), result.getStatus().name(),
                                result.getThrowable().orElse(null));
                        }
                    }

                    @Override
                    public void executionSkipped(final TestIdentifier test, final String reason) {
                        // Skips are reported for containers too, so a disabled class yields one
                        // line for the class.
                        record(out, test.getLegacyReportingName(), test.getUniqueId(), "SKIPPED", null);
                    }
                });
        } catch (final Throwable t) {
            // If setup or discovery throws, a single FAILED line with its trace is recorded, and
            // the result file is still written.
            record(out, "TestsStartup", "startup", "FAILED", t);
        } finally {
            thread.setContextClassLoader(previous);
        }
        try {
            final Path target = Path.of(results);
            // The temp file sits in the target's own directory so the move stays on one file
            // system and can be atomic, and a reader never sees a half-written file.
            final Path temp = Files.createTempFile(target.toAbsolutePath().getParent(), "results", ".txt");
            Files.writeString(temp, out, StandardCharsets.UTF_8);
            Files.move(temp, target, StandardCopyOption.ATOMIC_MOVE);
        } catch (final IOException e) {
            // If writing fails, only the trace is printed; the workbench is closed all the same.
            e.printStackTrace();
        }
        // closes as the command-line mode's unattended exit does: without asking to save
        Activator.getDefault().commandlineModeExit = true;
        // earlyStartup runs off the UI thread, so the close is queued on the display's thread.
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
    }

    private static List<ClassSelector> testClasses() throws ClassNotFoundException {
        final Bundle bundle = FrameworkUtil.getBundle(TestsStartup.class);
        final String filter = System.getenv("TESTRUNNER_TESTS_FILTER");
        final List<ClassSelector> selectors = new ArrayList<>();
        // findEntries searches recursively and returns null when nothing matches, hence the
        // empty-list fallback.
        final Enumeration<URL> entries = bundle.findEntries(PACKAGE, "*Test.class", true);
        for (final URL entry : entries == null ? Collections.<URL>emptyList() : Collections.list(entries)) {
            final String path = entry.getPath();
            // For example,
            // ".../de/vw/exam/client/execution/testrunner/tests/ModelServerTest.class" becomes
            // "de.vw.exam.client.execution.testrunner.tests.ModelServerTest".
            final String name = path.substring(path.indexOf(PACKAGE), path.length() - ".class".length()).replace('/', '.');
            // String.matches must match the whole simple name, so the filter "Model.*" selects
            // ModelServerTest but "Model" selects nothing.
            if (filter == null || name.substring(name.lastIndexOf('.') + 1).matches(filter)) {
                selectors.add(selectClass(bundle.loadClass(name)));
            }
        }
        return selectors;
    }

    /**
     * synchronized serializes the appends to the shared StringBuilder, which is not synchronized
     * itself.
     */
    private static synchronized void record(final StringBuilder out, final String name, final String id,
        final String status, final Throwable failure) {
        // Pulls the class out of the unique id;
        // "[engine:junit-jupiter]/[class:a.FooTest]/[method:bar()]" gives "a.FooTest". An id
        // without a method, test-factory or test-template segment, such as "startup", does not
        // match and is kept whole.
        final String owner = id.replaceAll(".*\\[class:([^\\]]*)\\].*\\[(method|test-factory|test-template):.*", "$1");
        // A line reads status, a tab, the simple class name, a dot and the test's name, for
        // example "FAILED\tFooTest.bar()".
        out.append(status).append('\t').append(owner.substring(owner.lastIndexOf('.') + 1)).append('.')
            .append(name).append('\n');
        if (failure != null) {
            final StringWriter trace = new StringWriter();
            failure.printStackTrace(new PrintWriter(trace));
            // Trace lines get two leading spaces so that they cannot be confused with result
            // lines, which start with a status.
            for (final String line : trace.toString().split("\n")) {
                out.append("  ").append(line).append('\n');
            }
        }
    }
}
