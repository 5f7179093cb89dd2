/*
 * Integration tests that drive the live workbench through the test runner plug-in's own actions,
 * commands, views and jobs on the example campaign, then check what the run leaves behind:
 * reports, zipped HTML logs, console contents, view state, preferences and database rows. Each
 * test starts with no exchange data loaded and with a fresh temp folder whose reports subfolder is
 * the report path. tearDown waits for any start job and run to end before it resets preferences,
 * restores the parser's earlier file or data, drops consoles the test opened, closes the monitor
 * and error log views and deletes the temp folder. Widget work runs inside ui on the display
 * thread, and the waits go through await with a limit.
 */
package de.vw.exam.client.execution.testrunner.tests;

import static de.vw.exam.client.execution.testrunner.tests.Workbenches.CONFIG;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.DATA;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.EXAMPLE;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.MONITOR;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.answerStartWizard;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.await;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.awaitRunEnd;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.awaitShell;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.awaitWizard;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.caseNames;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.child;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.delete;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.find;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.findAll;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.later;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.pressFinish;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.report;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.result;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.runExample;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.ui;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.executionfile.extension.AnalysisType;
import de.vw.exam.client.execution.testrunner.ITestRunnerConstants;
import de.vw.exam.client.execution.testrunner.TestrunnerLifecycleListener;
import de.vw.exam.client.execution.testrunner.actions.NewExchangeFileAction;
import de.vw.exam.client.execution.testrunner.actions.OpenExchangeFileAction;
import de.vw.exam.client.execution.testrunner.actions.SaveExchangeFileAction;
import de.vw.exam.client.execution.testrunner.actions.exportexecutionfile.ExportAnalysisExecutionStructureJob;
import de.vw.exam.client.execution.testrunner.api.ITestRunnerGlobalKeys;
import de.vw.exam.client.execution.testrunner.api.enumeration.LogLevelEnum;
import de.vw.exam.client.execution.testrunner.api.job.AddTestSuitesJob;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.job.TestStartJobFamily;
import de.vw.exam.client.execution.testrunner.testrun.TestRunConsole;
import de.vw.exam.client.execution.testrunner.util.TestCaseFilter;
import de.vw.exam.client.execution.testrunner.view.exchangefile.ExchangeDataView;
import de.vw.exam.client.execution.testrunner.view.exchangefile.actions.FilterAction;
import de.vw.exam.client.execution.testrunner.view.exchangefile.actions.FilterContributionItem;
import de.vw.exam.client.execution.testrunner.wizard.TestCampaignWizardPage;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.project.ProjectHelper;
import de.vw.exam.client.utilities.hibernate.query.DatabaseQuery;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;
import de.vw.exam.shared.common.executionfile.model.TestCampaignType;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.executionfile.model.TestGroupType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.internal.preferences.Base64;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Jobs around a test run, each through the plug-in's own commands, actions and jobs on the
 * example campaign: run from here, pRunner restart after a crash, console display
 * filter, HTML logs, the monitor's error link, analysis re-run export and run, new
 * campaign, attribute filter and shutdown.
 */
class ExecutionJobsTest {

    /**
     * Every preference key a test here may set, so tearDown can reset each one to its default and
     * no report path, code path, filter or database target leaks into the next test.
     * ExchangeFileHistory is left out because its test restores that key itself.
     */
    private static final List<String> CHANGED = List.of("ReportPathPreference", "Codepath", "RestartRunnerPreference",
        "ConsoleViewLogLevelTestCtrlFilter", "LastSystemConfiguration", "LogLevelTestCtrl", "LogLevelTestLogic",
        "LogLevelLibCtrl", "LastReportPrefix", "SysconfigFilter", "LastTestCampaignPath", "ExchangeFileFilter",
        "DBActivePreference", "ReportTargetName");

    /** The error log view the monitor's error link opens. */
    private static final String LOG = "view.application.logview.nonRestricted";

    /**
     * The plug-in's own preference store, the same one the actions and jobs read, so values set
     * here steer the runs the tests start.
     */
    private final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
    /**
     * Exchange data the shared parser held before the test, restored in tearDown when no file name
     * was loaded.
     */
    private ExamExchangeDataType savedData;
    /**
     * Full path of the exchange file loaded before the test, or null when the parser held data
     * from no file.
     */
    private String savedFile;
    /**
     * Consoles that existed before the test, used to pick out the run's new console and to remove
     * only consoles this test added.
     */
    private List<IConsole> savedConsoles;
    /**
     * Per-test temp folder holding the reports and any code folder or database; tearDown deletes
     * it.
     */
    private Path temp;
    /**
     * Report folder under temp; the tests find a suite's report by a name prefix such as
     * "Lighting__" in here.
     */
    private Path reports;

    @BeforeEach
    void setUp() throws Exception {
        // The parser's state must be read before setExchangeData(null) below, or there would be
        // nothing to restore afterwards.
        final EXAMExchangeFileParser parser = EXAMExchangeFileParser.getInstance();
        this.savedData = parser.getExchangeData();
        // An empty file name means the data came from no file, so savedFile stays null and
        // tearDown falls back to savedData.
        this.savedFile = parser.getExchangeFileName().isEmpty() ? null
            : new File(parser.getExchangeFilePath(), parser.getExchangeFileName()).getPath();
        // Starts each test with no exchange data, so the open and new file actions load into an
        // empty parser.
        parser.setExchangeData(null);
        // Arrays.asList wraps the array returned now, so consoles added later by a run are not in
        // this snapshot.
        this.savedConsoles = Arrays.asList(ConsolePlugin.getDefault().getConsoleManager().getConsoles());
        this.temp = Files.createTempDirectory("executionjobs");
        this.reports = Files.createDirectory(this.temp.resolve("reports"));
        // Points the runs at the temp report folder, and CHANGED resets this key after the test.
        this.store.setValue("ReportPathPreference", this.reports.toString());
    }

    @AfterEach
    void tearDown() throws Exception {
        // Waits for all start jobs to finish and then for the run itself, before anything is
        // reset, so preferences, parser data and the temp folder are not changed under a run still
        // in progress.
        await("the end of the run", () -> Job.getJobManager().find(new TestStartJobFamily()).length == 0, 120);
        awaitRunEnd();
        CHANGED.forEach(this.store::setToDefault);
        // A file loaded earlier is parsed again from disk; otherwise the saved in-memory data,
        // which may be null, is put back.
        if (this.savedFile != null) {
            EXAMExchangeFileParser.getInstance().parseExchangeFile(EFS.getLocalFileSystem().fromLocalFile(new File(this.savedFile)));
        } else {
            EXAMExchangeFileParser.getInstance().setExchangeData(this.savedData);
        }
        // Removes only consoles that were not in the setUp snapshot, leaving those that were open
        // before the test.
        ConsolePlugin.getDefault().getConsoleManager().removeConsoles(Arrays.stream(ConsolePlugin.getDefault()
            .getConsoleManager().getConsoles()).filter(c -> !this.savedConsoles.contains(c)).toArray(IConsole[]::new));
        // View work must run on the display thread: the monitor and error log views opened by a
        // test are hidden, and the data view, if shown, is refreshed to show the restored data.
        ui(() -> {
            final IWorkbenchPage page = window().getActivePage();
            for (final String id : List.of(MONITOR, LOG)) {
                final IViewPart view = page.findView(id);
                if (view != null) {
                    page.hideView(view);
                }
            }
            final IViewPart data = page.findView(DATA);
            if (data != null) {
                ((ExchangeDataView) data).updateView();
            }
            return null;
        });
        // Deleted last, once no run can still write reports into it.
        delete(this.temp);
    }

    /** Run from here on HighBeam skips LowBeam but runs the initialization and deInitialization cases. */
    @Test
    void runFromHereStartsAtTheSelectedCaseWithTheAdminCases() throws Exception {
        // The example file is opened and HighBeam selected in the expanded data view tree before
        // the run-from-here command is executed through that view's site handler service.
        ui(() -> {
            new OpenExchangeFileAction(EXAMPLE.toString(), window()).run();
            final ExchangeDataView view = (ExchangeDataView) window().getActivePage().showView(DATA);
            view.expandAll();
            view.getTreeViewer().setSelection(new StructuredSelection(testCase("Lighting", "HighBeam")), true);
            view.getSite().getService(IHandlerService.class).executeCommand("command.execution.runFromHere.nonRestricted", null);
            return null;
        });
        // The command opens the start wizard, which answerStartWizard completes; then the start
        // jobs and the run are awaited before reading reports.
        answerStartWizard();
        await("the start job", () -> Job.getJobManager().find(new TestStartJobFamily()).length == 0, 60);
        awaitRunEnd();
        // LowBeam is absent from the Lighting report, yet PowerOn and PowerOff still run around
        // the chosen case; the Wipers suite runs in full.
        assertEquals(List.of("PowerOn", "HighBeam", "HighBeam", "PowerOff"), caseNames(report(this.reports, "Lighting__")));
        assertEquals(List.of("PowerOn", "WiperSlow", "PowerOff"), caseNames(report(this.reports, "Wipers__")));
    }

    /** A pRunner that dies in LowBeam is restarted; LowBeam gets the abnormal termination error. */
    @Test
    void crashedRunnerIsRestartedAndTheFollowingCasesRun() throws Exception {
        // Replaces LowBeam's code with Python that ends the process at once with exit code 3, so
        // the pRunner dies partway through the suite.
        codePath("import os\nos._exit(3)\n");
        // Without this preference the crashed pRunner would not be restarted for the following
        // cases.
        this.store.setValue("RestartRunnerPreference", true);

        runExample();
        final Element lighting = report(this.reports, "Lighting__");
        // Trace: PowerOn, then LowBeam kills the pRunner; after the restart PowerOn runs again
        // before HighBeam, so PowerOn appears twice and PowerOff closes the suite.
        assertEquals(List.of("PowerOn", "LowBeam", "PowerOn", "HighBeam", "HighBeam", "PowerOff"), caseNames(lighting));
        // caseElement returns the first testCase named LowBeam, the one during which the runner
        // died.
        final Element lowBeam = caseElement(lighting, "LowBeam");
        assertEquals("ERROR", child(lowBeam, "valuation"));
        assertTrue(child(lowBeam, "errors").contains("Abnormal termination of the runner."), child(lowBeam, "errors"));
        assertEquals("FAIL", child(caseElement(lighting, "HighBeam"), "valuation"));
        assertEquals(List.of("PowerOn", "WiperSlow", "PowerOff"), caseNames(report(this.reports, "Wipers__")));
    }

    /** The TEST_CTRL display filter set by its command hides TEST_CTRL infos in the run's console. */
    @Test
    void consoleFilterCommandHidesLowerLevelsInTheRunsConsole() throws Exception {
        // The filter is switched before the run, so the run's new console must start at WARNING
        // for TEST_CTRL messages.
        switchTestCtrlFilter(LogLevelEnum.WARNING);
        assertEquals("WARNING", this.store.getString("ConsoleViewLogLevelTestCtrlFilter"));
        runExample();
        // The run's console is the first TestRunConsole missing from the setUp snapshot.
        final TestRunConsole console = (TestRunConsole) Arrays.stream(ConsolePlugin.getDefault().getConsoleManager()
            .getConsoles()).filter(c -> c instanceof TestRunConsole && !this.savedConsoles.contains(c)).findFirst().orElseThrow();
        assertEquals(LogLevelEnum.WARNING, console.getTestCtrl().getConsoleLowestVisibleLogLevel());
        // Waiting for a test logic line first proves the console has caught up, so the missing
        // TEST_CTRL info line below means filtered, not just not yet written.
        await("the test logic messages in the console", () -> console.getDocument().get().contains("Low beam left"), 30);
        assertFalse(console.getDocument().get().contains("Running test case"), console.getDocument().get());

        // Switching the command again also changes the level of the console that already exists.
        switchTestCtrlFilter(LogLevelEnum.INFO);
        assertEquals(LogLevelEnum.INFO, console.getTestCtrl().getConsoleLowestVisibleLogLevel());
    }

    /** A suite's logs.zip holds index.html and one log per test case; the logs hold the exception's lines. */
    @Test
    void logsZipHoldsTheIndexAndOneLogPerCaseWithTheException() throws Exception {
        runExample();
        final Path zipFile;
        // Files.walk is closed by the try block; the zip wanted is the one inside the Wipers
        // suite's report folder.
        try (Stream<Path> files = Files.walk(this.reports)) {
            zipFile = files.filter(p -> p.getFileName().toString().equals("logs.zip")
                && p.getParent().getFileName().toString().startsWith("Wipers__")).findFirst().orElseThrow();
        }
        try (ZipFile zip = new ZipFile(zipFile.toFile())) {
            final List<String> names = zip.stream().map(ZipEntry::getName).toList();
            assertTrue(names.contains("index.html"), names::toString);
            final List<String> logs = names.stream().filter(n -> n.startsWith("log/") && n.endsWith(".html")).toList();
            // Each log entry is named "log/<case>__..."; substring(4, indexOf("__")) drops the
            // four characters of "log/" and everything from "__", so "log/WiperSlow__x.html" gives
            // "WiperSlow". Sorting makes the check independent of zip order.
            assertEquals(List.of("PowerOff", "PowerOn", "WiperSlow"),
                logs.stream().map(n -> n.substring(4, n.indexOf("__"))).sorted().toList());
            // The exception's lines are checked in all logs: the first commit closes a case's log
            // as soon as reportException arrives, so lines the console reader has not reached yet
            // may land in the next case's log or the suite's index.html.
            final StringBuilder texts = new StringBuilder();
            // Every entry, index.html included, is read as UTF-8 text into one buffer for the
            // searches that follow.
            for (final String log : names) {
                texts.append(new String(zip.getInputStream(zip.getEntry(log)).readAllBytes(), StandardCharsets.UTF_8));
            }
            for (final String line : List.of("raise ConnectionError(", "ConnectionError: The wiper motor control unit does not answer")) {
                assertTrue(texts.toString().contains(line), line);
            }
            // the CSS colours are rgb(...), not the preferences' bare "R,G,B"
            assertTrue(texts.toString().contains("tr.TC.ER { color: rgb(255,0,0); }"), texts::toString);
            // A colour written as bare numbers, such as "color: 255,0,0", matches this pattern;
            // the rgb(...) form does not, since a letter follows the space.
            assertFalse(Pattern.compile("color: \\d").matcher(texts).find(), texts::toString);
        }
    }

    /** The monitor's error link opens the error log view, which lists the run's error. */
    @Test
    void monitorsErrorLinkOpensTheErrorLogWithTheRunsError() throws Exception {
        runExample();
        ui(() -> {
            window().getActivePage().showView(MONITOR);
            // The link is found by its text ending in " errors" anywhere in the window's shell.
            final ImageHyperlink link = find(window().getShell(), ImageHyperlink.class, l -> l.getText().endsWith(" errors"));
            final Event click = new Event();
            // MouseDown and then MouseUp with button 1 are sent, as a real left click would
            // produce, to activate the hyperlink.
            click.button = 1;
            link.notifyListeners(SWT.MouseDown, click);
            link.notifyListeners(SWT.MouseUp, click);
            return null;
        });
        // Opening the error log view must also make it the active part.
        assertEquals(LOG, ui(() -> window().getActivePage().getActivePartReference().getId()));
        // The tree search runs inside ui on every poll, because SWT tree items may only be read on
        // the display thread.
        await("the run's error in the error log", () -> ui(() -> findAll(window().getShell(), Tree.class).stream()
            .anyMatch(t -> Arrays.stream(t.getItems()).anyMatch(i -> i.getText().contains("ConnectionError in TestCase:WiperSlow")))), 10);
    }

    /** The new file wizard's campaign holds the chosen suites and is saved to the chosen file. */
    @Test
    void newFileActionCreatesTheCampaignOfTheChosenSuites() throws Exception {
        // asyncExec keeps this thread free while the wizard's modal dialog runs its event loop;
        // awaitWizard returns once the shell showing the campaign page is open.
        Display.getDefault().asyncExec(() -> new NewExchangeFileAction(window()).run());
        final Shell shell = awaitWizard(TestCampaignWizardPage.class);
        ui(() -> {
            final TestCampaignWizardPage page = (TestCampaignWizardPage) ((WizardDialog) shell.getData()).getCurrentPage();
            // The Text fields are taken in widget order as folder, name and description.
            // Text.setText sends no key events, so a KeyUp is raised by hand for listeners that
            // react to typing.
            final List<Text> texts = findAll(shell, Text.class);
            final List<String> values = List.of(this.temp.toString(), "Nightly", "Both example suites");
            for (int i = 0; i < values.size(); i++) {
                texts.get(i).setText(values.get(i));
                texts.get(i).notifyListeners(SWT.KeyUp, new Event());
            }
            // the Add button opens a native file dialog: add what it would add
            final org.eclipse.swt.widgets.List suites = findAll(shell, org.eclipse.swt.widgets.List.class).get(0);
            for (final String suite : List.of("Lighting", "Wipers")) {
                // Suite paths resolve against the working directory and are put both into the
                // visible list and into the page's own list, which the wizard reads.
                final String file = Paths.get("examples/model/Examples", suite, "execution.xml").toAbsolutePath().toString();
                suites.add(file);
                page.getTestSuites().add(file);
            }
            pressFinish(shell);
            return null;
        });
        // Job.getJobManager().find(null) returns all jobs; the campaign counts as ready only when
        // both suites are in it and no AddTestSuitesJob remains.
        await("the added suites", () -> campaign() != null && campaign().getTestSuite().size() == 2
            && Arrays.stream(Job.getJobManager().find(null)).noneMatch(j -> j instanceof AddTestSuitesJob), 60);
        ui(() -> {
            // Saving writes the campaign to the chosen folder under its name, here Nightly.xml, as
            // the parse below expects.
            new SaveExchangeFileAction().run();
            return null;
        });

        // A separate parser instance reads the saved file back without replacing the data held by
        // the shared one.
        final EXAMExchangeFileParser saved = new EXAMExchangeFileParser();
        saved.parseExchangeFile(EFS.getLocalFileSystem().fromLocalFile(this.temp.resolve("Nightly.xml").toFile()));
        final TestCampaignType campaign = saved.getExchangeData().getTestCampaign();
        assertEquals("Nightly", campaign.getName());
        assertEquals("Both example suites", campaign.getDescription());
        assertEquals(List.of("Lighting", "Wipers"), campaign.getTestSuite().stream().map(TestSuiteType::getName).toList());
        // Finishing the wizard also stores the chosen folder as the last campaign path.
        assertEquals(this.temp.toString(), this.store.getString("LastTestCampaignPath"));
    }

    /**
     * A stored filter run from the view menu, or chosen in the Configure Filter dialog, activates the
     * matching cases and deactivates the others.
     */
    @Test
    void storedAttributeFilterActivatesTheMatchingCases() throws Exception {
        // A stored filter named "Wiper requirements" that matches the Requirement attribute
        // against the pattern "^REQ-W-".
        final TestCaseFilter filter = new TestCaseFilter("Wiper requirements");
        filter.setFilter("Requirement", true, "^REQ-W-", false);
        // The filter list is Java-serialized as an ArrayList and Base64-encoded, the form the
        // ExchangeFileFilter preference is read back from.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new ArrayList<>(List.of(filter)));
        }
        this.store.setValue("ExchangeFileFilter", new String(Base64.encode(bytes.toByteArray()), StandardCharsets.UTF_8));
        ui(() -> {
            new OpenExchangeFileAction(EXAMPLE.toString(), window()).run();
            final IViewPart view = window().getActivePage().showView(DATA);
            // The stored filters are reached through the FilterContributionItem in the data view's
            // menu.
            final FilterContributionItem filters = (FilterContributionItem) Arrays.stream(view.getViewSite()
                .getActionBars().getMenuManager().getItems()).filter(FilterContributionItem.class::isInstance).findFirst().orElseThrow();
            // A throwaway pop-up menu receives the contribution; the Show event makes its submenu
            // list the stored filters, and the menu is disposed even when an item is missing.
            final Menu menu = new Menu(window().getShell(), SWT.POP_UP);
            try {
                filters.fill(menu, 0);
                final Menu submenu = menu.getItem(0).getMenu();
                submenu.notifyListeners(SWT.Show, new Event());
                final MenuItem item = Arrays.stream(submenu.getItems()).filter(i -> i.getText().equals("Wiper requirements"))
                    .findFirst().orElseThrow(() -> new AssertionError(Arrays.toString(submenu.getItems())));
                item.notifyListeners(SWT.Selection, new Event());
            } finally {
                menu.dispose();
            }
            return null;
        });
        // The Callable looks the cases up again on every call through campaign(), so it still
        // works after the file is reopened below.
        final Callable<List<String>> states = () -> Stream.of(testCase("Lighting", "LowBeam"), testCase("Lighting", "HighBeam"),
            testCase("Lighting", "PowerOn"), testCase("Wipers", "WiperSlow"), testCase("Wipers", "WiperFast"))
            .map(TestCaseType::getState).toList();
        // LowBeam and HighBeam do not match the filter and become inactive; PowerOn and both wiper
        // cases stay active.
        assertEquals(List.of("inactive", "inactive", "active", "active", "active"), states.call());

        // the same filter chosen in the Configure Filter dialog of the freshly opened file
        EXAMExchangeFileParser.getInstance().setExchangeData(null);
        // later runs the open and the filter action on the display thread without waiting, because
        // the action opens a modal dialog; result blocks until that code has finished after the
        // dialog closes.
        final CompletableFuture<Object> configured = later(() -> {
            new OpenExchangeFileAction(EXAMPLE.toString(), window()).run();
            final FilterAction configure = new FilterAction(window().getActivePage().findView(DATA));
            configure.run();
            configure.dispose();
            return null;
        });
        final Shell dialog = awaitShell("the filter dialog", s -> "Filter".equals(s.getText()));
        ui(() -> {
            // The first list entry is the only stored filter; JFace dialogs keep each button's id
            // in its data, which picks out the OK button.
            final org.eclipse.swt.widgets.List list = find(dialog, org.eclipse.swt.widgets.List.class, l -> true);
            list.select(0);
            list.notifyListeners(SWT.Selection, new Event());
            find(dialog, Button.class, b -> Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData()))
                .notifyListeners(SWT.Selection, new Event());
            return null;
        });
        // Waits for the code started through later, so the states are read only after the dialog
        // has been confirmed.
        result(configured);
        assertEquals(List.of("inactive", "inactive", "active", "active", "active"), states.call());
    }

    /** Shutdown in command-line exit mode deletes the run's temp folder and stores the file history. */
    @Test
    void preShutdownDeletesTheTempFolderAndSavesTheHistory() throws Exception {
        // A leftover log file is placed in the run's temp folder so its deletion at shutdown can
        // be observed.
        final Path folder = Paths.get(System.getProperty("java.io.tmpdir"), ITestRunnerGlobalKeys.TEMP_DIR_NAME);
        Files.createDirectories(folder.resolve("log"));
        Files.writeString(folder.resolve("log/left.html"), "left over");
        // Loading the example makes it the file that shutdown writes into the history.
        EXAMExchangeFileParser.getInstance().parseExchangeFile(EFS.getLocalFileSystem().fromLocalFile(EXAMPLE.toFile()));
        // The old history is kept for restoring and then cleared, so the example as first entry
        // proves that shutdown wrote it.
        final String history = this.store.getString("ExchangeFileHistory");
        this.store.setToDefault("ExchangeFileHistory");
        // The exit-mode flag is set only for this test and restored in the finally block.
        final boolean exitMode = Activator.getDefault().commandlineModeExit;
        Activator.getDefault().commandlineModeExit = true;
        try {
            // preShutdown is called with false for the forced flag and must return true to let the
            // shutdown go ahead.
            assertTrue(ui(() -> new TestrunnerLifecycleListener().preShutdown(PlatformUI.getWorkbench(), false)));
            assertFalse(Files.exists(folder));
            // The history is a list separated by File.pathSeparator with the example file first.
            assertEquals(EXAMPLE.toString(), this.store.getString("ExchangeFileHistory").split(File.pathSeparator)[0]);
        } finally {
            Activator.getDefault().commandlineModeExit = exitMode;
            // An empty saved history means the key was unset, so it goes back to its default
            // rather than to an empty value.
            this.store.setValue("ExchangeFileHistory", history);
            if (history.isEmpty()) {
                this.store.setToDefault("ExchangeFileHistory");
            }
        }
    }

    /**
     * The repeat-analysis export of a database report makes its analysis flows the current execution data; their
     * run replays the report's teach data and writes its system configuration, model configuration and code sync
     * metadata into the report's copy. The same report, loaded before both, is re-run twice in a row.
     */
    @Test
    void analysisExportOfADatabaseReportBuildsTheRepeatAnalysisSuite() throws Exception {
        // LowBeam's code asks the teach and replay handler over XML-RPC for replay data; on the
        // first run there is none, so "4.2" is taught and Python's and/or gives "taught", while
        // the re-runs get "4.2" back. The subtest carries the analysis attributes the export
        // reads.
        final Path code = codePath("import sys, xmlrpc.client, __main__\ndef run(testrunner):\n"
            + "    port, host, config = __main__.parse_arguments(sys.argv[1:])\n"
            + "    handler = xmlrpc.client.ServerProxy(\"http://%s:%d/\" % (host, port)).TeachAndReplayHandler\n"
            + "    current = handler.replayData(\"current\") or handler.teachData(\"current\", \"4.2\", \"false\") and \"taught\"\n"
            + "    testrunner.subtest(\"Begin Analysis: Lamp current\", \"PASS\", "
            + "AnalysisTestCase=\"_4064344a61d14ed7a395906bec610aa6\", CallId=\"7\", Analysis=\"9d1c2b3a\", "
            + "AnalysisSequence=\"lamp_current\", Current=current)\n");
        // A workspace project serves as the report target and is deleted in the finally block,
        // whatever the outcome.
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("analysis-run");
        project.create(null);
        project.open(null);
        try {
            // The report database is an H2 database under the temp folder, so it goes away with
            // the test.
            Files.writeString(project.getLocation().toFile().toPath().resolve("report-database.properties"),
                "DBKIND=H2\nSERVICE_OR_SID=" + this.temp.resolve("db/reports") + "\nUSER=sa\nPWD=\n");
            this.store.setValue("DBActivePreference", true);
            this.store.setValue("ReportTargetName", project.getName());
            runExample();
            final DatabaseQuery query = new DatabaseQuery(ProjectHelper.getDbConnection(ProjectHelper.getReportProjectNamed(
                project.getName())));
            // The first run must have written exactly one Lighting report; on failure all report
            // names are shown.
            final List<?> lighting = query.execute("from Report r where r.name like 'Lighting%'");
            assertEquals(1, lighting.size(), () -> query.execute("select r.name from Report r").toString());
            final Report report = (Report) lighting.get(0);

            // the re-run writes its metadata into the copy of the report
            Files.writeString(code.resolve(CONFIG).resolve("CodeSyncDate.txt"), "1700000000000");
            // The same Report object, loaded once, is exported and run twice, and each run adds
            // one more report copy.
            for (int rerun = 0; rerun < 2; rerun++) {
                // schedule and join run the export job to completion on this thread, so its result
                // can be checked right away.
                final Job export = new ExportAnalysisExecutionStructureJob(report, List.of(report), List.of(), code.toString(), "Examples");
                export.schedule();
                export.join();
                assertTrue(export.getResult().isOK(), export.getResult()::toString);
                // The export leaves the parser in repeat-analysis mode with a suite named after
                // the report.
                assertTrue(EXAMExchangeFileParser.getInstance().isRepeatAnalysis());
                final TestSuiteType suite = EXAMExchangeFileParser.getInstance().getExchangeData().getTestSuite();
                assertEquals(report.getName(), suite.getName());
                final TestGroupType replay = suite.getTestGroup().get(0);
                assertEquals("analysisReplay", replay.getName());
                // The flow's ids come from the subtest's attributes: AnalysisTestCase without its
                // leading underscore, then Analysis, CallId and AnalysisSequence.
                final AnalysisType flow = (AnalysisType) replay.getTestGroupOrTestCase().get(0);
                assertEquals(List.of("4064344a61d14ed7a395906bec610aa6", "9d1c2b3a", "7", "lamp_current"),
                    List.of(flow.getId(), flow.getUuid(), flow.getCallId(), flow.getSequenceModule()));

                // The start command is executed through the data view's site, and the start wizard
                // is answered as in the other runs.
                ui(() -> window().getActivePage().showView(DATA).getSite().getService(IHandlerService.class)
                    .executeCommand("command.execution.startTest.nonRestricted", null));
                answerStartWizard();
                awaitRunEnd();
            }
            final DatabaseQuery after = new DatabaseQuery(ProjectHelper.getDbConnection(ProjectHelper.getReportProjectNamed(
                project.getName())));
            // each copy holds the subtest replayed from the taught data; the earlier reports are all still there
            assertEquals(List.of("taught", "4.2", "4.2"), after.execute("select i.value from Subtest s join s.subTestItems i "
                + "join s.test.grp.report r where i.key = 'Current' order by r.id"));
            // Four reports: Lighting and Wipers from the first run plus one copy per re-run, so no
            // earlier report was replaced.
            assertEquals(4, after.execute("from Report r").size(), () -> after.execute("select r.name from Report r").toString());
            // The metadata of the newest report, flattened to "category/label=value" strings and
            // sorted, is matched against one pattern.
            final List<?> metadata = after.execute("select concat(m.category, '/', i.label, '=', i.value) from Metadataitem i "
                + "join i.metadata m where m.report.id = (select max(r.id) from Report r) and m.category in "
                + "('SystemConfigurations', 'ModelConfiguration', 'CodeSync') order by m.category, i.label");
            assertTrue(metadata.toString().matches("\\[CodeSync/Date of last code synchronization \\(Rerun at: [-_\\d]+\\)=[-: \\d]+, "
                + "ModelConfiguration/ModelConfiguration Name=ExampleConfig, "
                + "ModelConfiguration/ModelConfiguration UUID=e8383a27f2a54c428b788ec620ec4599, SystemConfigurations/=, "
                + "SystemConfigurations/ed5018f6a0c041d39a0e45f7f5edeea7=.*ExampleSystem \\(Rerun at: [-_\\d]+\\)\\]"), metadata::toString);
        } finally {
            project.delete(true, true, null);
        }
    }

    /**
     * Points the code path at a temp folder with the pRunner and the example's modules, LowBeam's
     * module replaced by the given code; returns the folder.
     */
    private Path codePath(final String lowBeam) throws Exception {
        // createDirectory fails if the folder exists, so codePath may be called once per test.
        final Path code = Files.createDirectory(this.temp.resolve("code"));
        // The default code path supplies the pRunner and the example modules; the pRunner is
        // linked, not copied.
        final Path stubs = Paths.get(this.store.getDefaultString("Codepath"));
        Files.createSymbolicLink(code.resolve("pRunner"), stubs.resolve("pRunner"));
        final Path modules = Files.createDirectory(code.resolve(CONFIG));
        try (Stream<Path> files = Files.list(stubs.resolve(CONFIG))) {
            // The modules are copied so the one file overwritten below leaves the default code
            // path untouched.
            for (final Path file : files.toList()) {
                Files.copy(file, modules.resolve(file.getFileName()));
            }
        }
        Files.writeString(modules.resolve("_4064344a61d14ed7a395906bec610aa6.py"), lowBeam);
        // From now on runs use this folder; CHANGED resets the key afterwards.
        this.store.setValue("Codepath", code.toString());
        return code;
    }

    /** Executes the TEST_CTRL display filter command with the level as its parameter. */
    private static void switchTestCtrlFilter(final LogLevelEnum level) throws Exception {
        ui(() -> {
            // The command is built with the level's enum name as its single parameter and executed
            // through the window's handler service, as the UI would run it.
            final ParameterizedCommand command = ParameterizedCommand.generateCommand(
                window().getService(ICommandService.class).getCommand(ITestRunnerConstants.TEST_CTRL_SWITCH_LOG_LEVEL_COMMAND_ID),
                Map.of(ITestRunnerConstants.TEST_CTRL_SWITCH_LOG_LEVEL_PARAMETER_ID, level.name()));
            return window().getService(IHandlerService.class).executeCommand(command, null);
        });
    }

    private static TestCampaignType campaign() {
        // Null when no exchange data is loaded, as while the new file wizard is still adding
        // suites.
        final ExamExchangeDataType data = EXAMExchangeFileParser.getInstance().getExchangeData();
        return data == null ? null : data.getTestCampaign();
    }

    /** The test case of the loaded campaign's suite with the name. */
    private static TestCaseType testCase(final String suite, final String name) {
        // Searches only the direct children of the named suite's top-level groups, skipping nested
        // groups, and throws an AssertionError when no case has the name; a campaign must be
        // loaded.
        return campaign().getTestSuite().stream().filter(s -> s.getName().equals(suite))
            .flatMap(s -> s.getTestGroup().stream()).flatMap(g -> g.getTestGroupOrTestCase().stream())
            .filter(c -> c instanceof TestCaseType && ((TestCaseType) c).getName().equals(name)).map(TestCaseType.class::cast)
            .findFirst().orElseThrow(() -> new AssertionError("no test case " + name));
    }

    private static Element caseElement(final Element report, final String name) {
        // getElementsByTagName finds testCase elements at any depth, in document order.
        final NodeList cases = report.getElementsByTagName("testCase");
        for (int i = 0; i < cases.getLength(); i++) {
            // The first match wins, so for a case run twice, such as PowerOn after a restart, the
            // earlier one is returned.
            if (name.equals(child((Element) cases.item(i), "name"))) {
                return (Element) cases.item(i);
            }
        }
        throw new AssertionError("no test case " + name);
    }
}
