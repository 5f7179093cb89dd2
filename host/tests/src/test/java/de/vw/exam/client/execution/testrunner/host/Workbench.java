/*
 * Launches the application under test for integration tests. start creates a temporary workspace,
 * starts a virtual X server and a window manager on a display of their own, and then runs start.sh
 * from the root folder with that display and workspace in its environment; the console output goes
 * to console.txt in the workspace. Callers then poll awaitWorkbench or awaitExit and read log, and
 * all three look only at the process and the workspace folder. close must run last, in
 * try-with-resources, to stop the script, every process below it and the desktop processes.
 */
package de.vw.exam.client.execution.testrunner.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The real workbench, started through the README's start command (start.sh) with a fresh workspace
 * on an Xvfb display of its own with the openbox window manager (dialogs get the keyboard focus as on
 * a desktop). Every process it starts is stopped again by PID.
 */
final class Workbench implements AutoCloseable {

    /**
     * Resolved once at class load against the JVM's working directory; without the testrunner.root
     * property it is the parent of that directory.
     */
    static final File ROOT = new File(System.getProperty("testrunner.root", "..")).getAbsoluteFile();

    final Path workspace;

    private final Process process;

    private final List<Process> desktop;

    private Workbench(final Path workspace, final Process process, final List<Process> desktop) {
        this.workspace = workspace;
        this.process = process;
        this.desktop = desktop;
    }

    /**
     * Starts the workbench with the given application arguments.
     */
    static Workbench start(final String... arguments) throws IOException {
        return start(Map.of(), arguments);
    }

    /**
     * Starts the workbench with the given environment additions and application arguments.
     */
    static Workbench start(final Map<String, String> environment, final String... arguments) throws IOException {
        // A new folder for each start, so runs never share workspace metadata, logs or reports.
        final Path workspace = Files.createTempDirectory("testrunner-ws");
        final List<String> command = new ArrayList<>(List.of("bash", new File(ROOT, "start.sh").getPath()));
        command.addAll(List.of(arguments));
        final ProcessBuilder builder = new ProcessBuilder(command).directory(ROOT)
            .redirectErrorStream(true).redirectOutput(workspace.resolve("console.txt").toFile());
        final Process xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", "1280x800x24", "-nolisten", "tcp")
            .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // With -displayfd 1 the X server writes the display number it picked to its standard
        // output, so this read waits until the server is ready and no fixed number can clash with
        // another display; a number 99 gives ":99".
        final String display = ":" + new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine();
        final ProcessBuilder windowManager = new ProcessBuilder("openbox").redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD);
        windowManager.environment().put("DISPLAY", display);
        final List<Process> desktop = List.of(windowManager.start(), xvfb);
        builder.environment().put("DISPLAY", display);
        builder.environment().put("TESTRUNNER_WORKSPACE", workspace.toString());
        // Added last, so the caller's entries override DISPLAY and TESTRUNNER_WORKSPACE.
        builder.environment().putAll(environment);
        return new Workbench(workspace, builder.start(), desktop);
    }

    /**
     * Waits until the workbench window is up.
     */
    boolean awaitWorkbench(final long seconds) throws InterruptedException {
        final Path marker = this.workspace.resolve(".metadata/.plugins/org.eclipse.ui.workbench");
        final long end = System.currentTimeMillis() + seconds * 1000;
        // Polls every 250 ms and stops early once the process has died; the check after the loop
        // still reports a marker that was created during the last sleep.
        while (System.currentTimeMillis() < end && this.process.isAlive()) {
            if (Files.isDirectory(marker)) {
                return true;
            }
            Thread.sleep(250);
        }
        return Files.isDirectory(marker);
    }

    /**
     * Waits for the workbench to end by itself; returns its exit code or null on timeout.
     */
    Integer awaitExit(final long seconds) throws InterruptedException {
        return this.process.waitFor(seconds, TimeUnit.SECONDS) ? this.process.exitValue() : null;
    }

    /**
     * The workspace's error log (empty when nothing was logged).
     */
    String log() throws IOException {
        final Path log = this.workspace.resolve(".metadata/.log");
        return Files.exists(log) ? Files.readString(log, StandardCharsets.UTF_8) : "";
    }

    @Override
    public void close() throws InterruptedException {
        // Descendants are collected before anything is destroyed, because the children of a
        // stopped script would no longer be found below it.
        final List<ProcessHandle> started = new ArrayList<>(this.process.descendants().toList());
        started.add(this.process.toHandle());
        this.desktop.forEach(p -> started.add(p.toHandle()));
        // Every process first gets a normal termination request, so their shutdowns overlap; any
        // process still running 20 seconds later is killed.
        started.forEach(ProcessHandle::destroy);
        for (final ProcessHandle handle : started) {
            try {
                handle.onExit().get(20, TimeUnit.SECONDS);
            } catch (final Exception e) {
                handle.destroyForcibly();
            }
        }
    }
}
