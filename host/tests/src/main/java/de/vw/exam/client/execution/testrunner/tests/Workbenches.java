/*
 * Shared helpers for the in-workbench tests, called from a test thread while the SWT UI thread
 * keeps running the workbench. Work that touches widgets goes through ui or later, which queue it
 * on the UI thread and carry its result or exception back through a CompletableFuture. The await
 * family polls from the test thread until a condition holds, so the UI thread stays free to open
 * the shells and dialogs being waited for. The run helpers parse the example campaign, schedule a
 * test run job and wait for it to end, and the report helpers then read the XML reports it left
 * behind.
 */
package de.vw.exam.client.execution.testrunner.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import de.vw.exam.client.common.core.job.TestrunRule;
import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.api.testrun.job.TestRunJobFamiliy;
import de.vw.exam.client.execution.testrunner.testrun.TestRunXMLRpcServer;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.testrun.job.TestRunJob;
import de.vw.exam.client.execution.testrunner.wizard.TestStartWizardPage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * What several in-workbench tests share: the example's files and ids, the UI thread, waiting, the
 * start wizard, a run of the example campaign and its XML reports.
 */
final class Workbenches {

    /** The example campaign. */
    static final Path EXAMPLE = Paths.get(System.getProperty("user.dir"), "examples", "exchange", "ExampleCampaign.xml");

    /** The example model folder the model server stand-in serves. */
    static final Path MODEL = Paths.get(System.getProperty("user.dir"), "examples", "model");

    /** The example's system configuration folder in the code path. */
    static final String CONFIG = "_e8383a27f2a54c428b788ec620ec4599";

    /** The example model's package Examples. */
    static final String EXAMPLES_PACKAGE = "4e86ac873b6f4374af3c7e13c0b5fd3a";

    /** The example model's test suite Lighting. */
    static final String LIGHTING = "c301754bcb2d4423b9d5b67f0ec0cfdb";

    /** The execution browser view. */
    static final String BROWSER = "view.testrunner.executionBrowser.nonRestricted";

    /** The execution data view. */
    static final String DATA = "view.testrunner.executionData.nonRestricted";

    /** The test run monitor view. */
    static final String MONITOR = "view.testrunner.testRunMonitor.nonRestricted";

    /**
     * Holds only static helpers and is never instantiated.
     */
    private Workbenches() {
    }

    /** The first workbench window. */
    static IWorkbenchWindow window() {
        // Index 0 throws when no window is open yet, so callers need the workbench to be fully up.
        return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
    }

    /** Runs the body on the UI thread (at most a minute) and returns its result or throws what it throws. */
    static <T> T ui(final Callable<T> body) throws Exception {
        return result(later(body));
    }

    /** Starts the body on the UI thread; the future completes with its result or what it throws. */
    static <T> CompletableFuture<T> later(final Callable<T> body) {
        final CompletableFuture<T> result = new CompletableFuture<>();
        // asyncExec returns at once; the body runs later, inside the UI thread's event loop.
        Display.getDefault().asyncExec(() -> {
            try {
                result.complete(body.call());
            } catch (final Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result;
    }

    /** The future's result (waiting at most a minute), or throws what the body threw. */
    static <T> T result(final CompletableFuture<T> future) throws Exception {
        try {
            // Past the minute a TimeoutException is thrown, which callers pass on as a plain
            // Exception.
            return future.get(60, TimeUnit.SECONDS);
        } catch (final ExecutionException e) {
            // The body's own throwable is unwrapped, so a failed assertion in a UI body reaches
            // JUnit as the same AssertionError.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (Exception) e.getCause();
        }
    }

    /**
     * Answers the native dialog (MessageBox, FileDialog) the UI thread waits in as a user does at the
     * keyboard: presses the keys (SWT key codes, or a character with SWT.CTRL). The window manager
     * gives the dialog the focus.
     */
    static void answerNativeDialog(final Class<? extends Dialog> type, final int... keys) throws Exception {
        // The native dialog blocks the UI thread inside its open method, so seeing an open frame
        // of that type on the UI thread's stack shows that the dialog is showing.
        final Thread thread = Display.getDefault().getThread();
        await("the " + type.getSimpleName(), () -> Arrays.stream(thread.getStackTrace())
                .anyMatch(f -> f.getClassName().equals(type.getName()) && f.getMethodName().equals("open")), 30);
        // The dialog has already been entered but may not have the focus yet, so keys posted at
        // once could go to another window.
        Thread.sleep(2000);
        for (final int key : keys) {
            // A key with the CTRL bit set, such as SWT.CTRL | 's', is sent as Ctrl down, then the
            // bare character with the CTRL bit cleared, then Ctrl up.
            if ((key & SWT.CTRL) != 0) {
                post(SWT.KeyDown, SWT.CTRL, '\0');
                press(0, (char) (key & ~SWT.CTRL));
                post(SWT.KeyUp, SWT.CTRL, '\0');
            } else {
                press(key, '\0');
            }
        }
    }

    /**
     * Sends one key as a press and a release, then pauses briefly so that the dialog handles it
     * before the next key.
     */
    private static void press(final int keyCode, final char character) throws InterruptedException {
        post(SWT.KeyDown, keyCode, character);
        post(SWT.KeyUp, keyCode, character);
        Thread.sleep(200);
    }

    private static void post(final int type, final int keyCode, final char character) {
        final Event event = new Event();
        event.type = type;
        event.keyCode = keyCode;
        event.character = character;
        // Display.post puts the event into the system's input queue, so it reaches whichever
        // window has the focus.
        Display.getDefault().post(event);
    }

    /** Polls the condition until it holds; fails after the given seconds. */
    static void await(final String what, final Callable<Boolean> condition, final int seconds) throws Exception {
        // Widened to long before multiplying, so large second counts cannot overflow int.
        final long end = System.currentTimeMillis() + seconds * 1000L;
        // The condition is checked before the first sleep, so a condition that already holds
        // returns at once. It is also checked once more after the deadline has passed before fail
        // throws.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // The run state is added so that a timeout also shows how far the test run had
                // got.
                fail("timed out waiting for " + what + " (run state " + TestRunData.getInstance().getTestRunState() + ")");
            }
            Thread.sleep(100);
        }
    }

    /** The controls of the type below the composite, in tree order. */
    static <T extends Control> List<T> findAll(final Composite parent, final Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (final Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                found.addAll(findAll((Composite) child, type));
            }
        }
        return found;
    }

    /** The first control of the type below the composite that the test accepts, or null. */
    static <T extends Control> T find(final Composite parent, final Class<T> type, final Predicate<T> test) {
        // Null when nothing matches, so callers that go on to use the result need the control to
        // exist.
        return findAll(parent, type).stream().filter(test).findFirst().orElse(null);
    }

    /** The shell of the open wizard dialog showing a page of the type. */
    static Shell awaitWizard(final Class<?> pageType) throws Exception {
        // JFace stores the WizardDialog as the shell's data, which is how a wizard shell is told
        // apart from other shells and how its current page is reached.
        return awaitShell("the wizard " + pageType.getSimpleName(), s -> s.getData() instanceof WizardDialog
                && pageType.isInstance(((WizardDialog) s.getData()).getCurrentPage()));
    }

    /** The first visible shell the test accepts, once it is open. */
    static Shell awaitShell(final String what, final Predicate<Shell> test) throws Exception {
        // A one-element array carries the shell found on the UI thread out of the lambda, since a
        // lambda may only assign into an effectively final holder.
        final Shell[] shell = new Shell[1];
        // Each poll hops onto the UI thread, because SWT allows getShells and isVisible only
        // there, and the waiting itself stays on the test thread. The 60 seconds bound this loop;
        // each ui call inside it is bounded on its own.
        await(what, () -> (shell[0] = ui(() -> Arrays.stream(Display.getDefault().getShells())
                .filter(s -> s.isVisible() && test.test(s)).findFirst().orElse(null))) != null, 60);
        return shell[0];
    }

    /**
     * Opens the preference page in a dialog of its own, lets the edit change its fields and presses OK
     * (on the UI thread).
     */
    static void pressOkOnPreferencePage(final String page, final Consumer<Shell> edit) {
        final PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(window().getShell(), page,
                new String[] {page}, null);
        // Without this, open would block until the dialog closed, and the edit could never run.
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            edit.accept(dialog.getShell());
            final Button ok = find(dialog.getShell(), Button.class,
                    b -> Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData()));
            // When OK is disabled the page's error message becomes the failure message, which
            // tells why the edit was refused.
            assertTrue(ok.isEnabled(), ((IPreferencePage) dialog.getSelectedPage()).getErrorMessage());
            // Selecting through the listeners runs the same OK handling as a click, so the page
            // stores its values.
            ok.notifyListeners(SWT.Selection, new Event());
        } finally {
            // Closing in finally also closes the dialog when the edit or the assertion fails, so
            // the next test does not start with it still open.
            dialog.close();
        }
    }

    /** Presses the wizard's Finish button (closing the dialog if it stays open). */
    static void pressFinish(final Shell shell) {
        final WizardDialog dialog = (WizardDialog) shell.getData();
        try {
            final Button finish = find(shell, Button.class,
                    b -> Integer.valueOf(IDialogConstants.FINISH_ID).equals(b.getData()));
            assertTrue(finish.isEnabled(), ((WizardPage) dialog.getCurrentPage()).getErrorMessage());
            finish.notifyListeners(SWT.Selection, new Event());
        } finally {
            // A successful Finish normally disposes the shell; close is needed only when the
            // wizard refused to finish and is still open.
            if (!shell.isDisposed()) {
                dialog.close();
            }
        }
    }

    /** Chooses the example's system configuration in the open start wizard and presses Finish. */
    static void answerStartWizard() throws Exception {
        final Shell shell = awaitWizard(TestStartWizardPage.class);
        ui(() -> {
            final org.eclipse.swt.widgets.List systems = find(shell, org.eclipse.swt.widgets.List.class, l -> true);
            // Finds the first item ending in ExampleSystem and then its index; with no such item
            // indexOf(null) gives -1 and the assertion below fails, listing all items.
            final int index = Arrays.asList(systems.getItems()).indexOf(Arrays.stream(systems.getItems())
                    .filter(i -> i.endsWith("ExampleSystem")).findFirst().orElse(null));
            assertTrue(index >= 0, Arrays.toString(systems.getItems()));
            systems.setSelection(index);
            // setSelection fires no event by itself, so the listeners are notified by hand for the
            // wizard to take up the choice.
            systems.notifyListeners(SWT.Selection, new Event());
            pressFinish(shell);
            return null;
        });
    }

    /** Runs the example campaign as the command-line mode starts it and waits for its end. */
    static void runExample() throws Exception {
        // The campaign has to be parsed before the job is scheduled, since the job starts from
        // what the parser read.
        EXAMExchangeFileParser.getInstance().parseExchangeFile(EFS.getLocalFileSystem().fromLocalFile(EXAMPLE.toFile()));
        final TestRunJob run = new TestRunJob("TestLauf", new TestRunXMLRpcServer(), 1, false);
        // The scheduling rule serializes this job with other jobs holding a conflicting rule.
        run.setRule(new TestrunRule());
        run.schedule();
        awaitRunEnd();
    }

    /** Waits (at most two minutes) until the run's job is gone and the run state is back to -1. */
    static void awaitRunEnd() throws InterruptedException {
        final long end = System.currentTimeMillis() + 120_000;
        // The first check waits half a second, so the freshly scheduled run has time to get going.
        Thread.sleep(500);
        while ((Job.getJobManager().find(new TestRunJobFamiliy()).length > 0
                || TestRunData.getInstance().getTestRunState() != -1) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertEquals(-1, TestRunData.getInstance().getTestRunState(), "the run did not end");
    }

    /** Deletes the folder with all it holds. */
    static void delete(final Path folder) throws Exception {
        try (Stream<Path> files = Files.walk(folder)) {
            // Reverse order puts each path after everything below it, for example folder/a/b
            // before folder/a before folder, so every folder is empty by the time it is deleted.
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    /** The XML file's document. */
    static Document parse(final Path file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
    }

    /** The XML report below the folder whose file name starts with the prefix. */
    static Element report(final Path folder, final String prefix) throws Exception {
        final Path file;
        try (Stream<Path> files = Files.walk(folder)) {
            // Sorting makes the choice stable when several files match: the one with the smallest
            // path wins.
            file = files.filter(p -> p.getFileName().toString().startsWith(prefix) && p.toString().endsWith(".xml")).sorted()
                    .findFirst().orElseThrow(() -> new AssertionError("no report " + prefix + " in " + folder));
        }
        return parse(file).getDocumentElement();
    }

    /** The names of the report's test cases, in report order. */
    static List<String> caseNames(final Element report) {
        final List<String> names = new ArrayList<>();
        // getElementsByTagName searches all descendants in document order, so nested test cases
        // are found as well.
        final NodeList cases = report.getElementsByTagName("testCase");
        for (int i = 0; i < cases.getLength(); i++) {
            names.add(child((Element) cases.item(i), "name"));
        }
        return names;
    }

    /** The text of the element's first descendant with the tag. */
    static String child(final Element element, final String tag) {
        // item(0) is null when the tag is missing, so the call then fails with a
        // NullPointerException.
        return element.getElementsByTagName(tag).item(0).getTextContent();
    }
}
