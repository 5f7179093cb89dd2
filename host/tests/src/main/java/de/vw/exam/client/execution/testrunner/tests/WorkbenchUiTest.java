/*
 * Drives the plug-in's UI the way a user would, through commands, menus, a preference page, launch
 * configurations and the monitor's toolbar actions, all on the UI thread via ui. Runs start
 * asynchronously: a test starts one, answers the wizard or dialogs it opens, waits on runOver and
 * then checks the XML reports in the report folder. setUp records the plug-in preferences, this
 * launch type's configurations, the consoles and the exchange data. It then points the report path
 * at a fresh temp folder and sets a free port. tearDown waits for any remaining run jobs, and
 * restore then removes whatever the test added and puts the recorded state back.
 */
package de.vw.exam.client.execution.testrunner.tests;

import static de.vw.exam.client.execution.testrunner.tests.Workbenches.BROWSER;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.CONFIG;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.DATA;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.EXAMPLE;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.MONITOR;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.answerNativeDialog;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.answerStartWizard;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.await;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.awaitShell;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.caseNames;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.child;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.delete;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.find;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.later;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.pressOkOnPreferencePage;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.report;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.result;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.ui;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.actions.OpenExchangeFileAction;
import de.vw.exam.client.execution.testrunner.api.testrun.data.TestCaseData;
import de.vw.exam.client.execution.testrunner.api.testrun.job.TestRunJobFamiliy;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.job.TestStartJobFamily;
import de.vw.exam.client.execution.testrunner.launching.ITestrunnerLaunchConstants;
import de.vw.exam.client.execution.testrunner.testrun.data.TestRunData;
import de.vw.exam.client.execution.testrunner.view.exchangefile.ExchangeDataView;
import de.vw.exam.client.execution.testrunner.view.testrun.actions.ResumeMonitorAction;
import de.vw.exam.client.execution.testrunner.view.testrun.actions.SuspendMonitorAction;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.actions.ContextualLaunchAction;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The plug-in's UI as a user drives it: the perspective with its views, the example campaign
 * run with the pRunner stand-in from the start-test command and its wizard, from Run As with a
 * report path set on its preference page, from a launch configuration, a run
 * suspended and resumed from the test run monitor, and File > Exit during a run. Each run is
 * checked by the XML reports it wrote.
 */
class WorkbenchUiTest {

    /**
     * The working directory; the stubs folder with pRunner and the test modules is resolved
     * against it.
     */
    private static final Path ROOT = Paths.get(System.getProperty("user.dir"));
    /**
     * The system configuration selection written into launch configurations; after a launch,
     * LastSystemConfiguration must equal it.
     */
    private static final String SYSTEM = "ed5018f6a0c041d39a0e45f7f5edeea7 ExampleSystem";
    private static final String PERSPECTIVE = "perspective.testrunner.nonRestricted";
    private static final String START = "command.execution.startTest.nonRestricted";
    private static final String LAUNCH_TYPE = "launchConfigurationType.execution.testrunner.nonRestricted";
    private static final String REPORT_PAGE = "de.vw.exam.client.execution.testrunner.ReportTargetPreferencePage";
    /**
     * Expected valuation per case name in the Lighting report; Map.equals ignores order, so only
     * names and values count.
     */
    private static final Map<String, String> LIGHTING = Map.of("PowerOn", "PASS", "LowBeam", "PASS", "HighBeam", "FAIL",
            "PowerOff", "PASS");
    private static final Map<String, String> WIPERS = Map.of("PowerOn", "PASS", "WiperSlow", "ERROR", "PowerOff", "PASS");

    /**
     * The plug-in's instance-scope node, whose keys are recorded in setUp and restored afterwards.
     */
    private final IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("de.vw.exam.client.execution.testrunner");
    private final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
    private final Map<String, String> savedPrefs = new HashMap<>();
    private final List<ILaunchConfiguration> savedConfigurations = new ArrayList<>();
    private final List<IConsole> savedConsoles = new ArrayList<>();
    private ExamExchangeDataType savedData;
    private Path temp;
    private Path reports;

    @BeforeEach
    void setUp() throws Exception {
        // Records every key with its value so that restore can bring back changed values.
        for (final String key : this.prefs.keys()) {
            this.savedPrefs.put(key, this.prefs.get(key, null));
        }
        this.savedConfigurations.addAll(Arrays.asList(launchManager().getLaunchConfigurations(launchType())));
        this.savedConsoles.addAll(Arrays.asList(ConsolePlugin.getDefault().getConsoleManager().getConsoles()));
        this.savedData = EXAMExchangeFileParser.getInstance().getExchangeData();
        // Each test starts with no execution file loaded.
        EXAMExchangeFileParser.getInstance().setExchangeData(null);
        this.temp = Files.createTempDirectory("workbenchui");
        this.reports = Files.createDirectory(this.temp.resolve("reports"));
        // A fresh, empty folder, so the report counts see only this test's reports.
        this.store.setValue("ReportPathPreference", this.reports.toString());
        // a port of its own, so that pRunners of other workbenches running at the same time cannot answer
        try (ServerSocket socket = new ServerSocket(0)) {
            this.store.setValue("RunnerServerPortPreference", socket.getLocalPort());
        }
    }

    @AfterEach
    void tearDown() throws Exception {
        try {
            // restore runs in finally, so state is put back even if a run outlasts the 120
            // seconds.
            await("the end of the run", () -> Job.getJobManager().find(new TestStartJobFamily()).length == 0
                    && Job.getJobManager().find(new TestRunJobFamiliy()).length == 0, 120);
        } finally {
            restore();
        }
    }

    private void restore() throws Exception {
        // A run left in state 5, the state the monitor test waits for after suspending, would
        // otherwise stay pending; it is aborted and cleared.
        if (TestRunData.getInstance().getTestRunState() == 5) {
            TestRunData.getInstance().getSuspendedTestrun().abort();
            TestRunData.getInstance().setSuspendedTestrun(null);
        }
        // Launches of this type are removed so they do not pile up in the launch manager across
        // tests.
        for (final ILaunch launch : launchManager().getLaunches()) {
            if (launch.getLaunchConfiguration() != null && launch.getLaunchConfiguration().getType().equals(launchType())) {
                launchManager().removeLaunch(launch);
            }
        }
        // Only configurations created during the test are deleted; those recorded in setUp stay.
        for (final ILaunchConfiguration configuration : launchManager().getLaunchConfigurations(launchType())) {
            if (!this.savedConfigurations.contains(configuration)) {
                configuration.delete();
            }
        }
        // Keys added during the test are removed, then every recorded key is written back with its
        // old value.
        for (final String key : this.prefs.keys()) {
            if (!this.savedPrefs.containsKey(key)) {
                this.prefs.remove(key);
            }
        }
        this.savedPrefs.forEach(this.prefs::put);
        // Consoles opened by the test's runs are removed.
        ConsolePlugin.getDefault().getConsoleManager().removeConsoles(Arrays.stream(ConsolePlugin.getDefault()
                .getConsoleManager().getConsoles()).filter(c -> !this.savedConsoles.contains(c)).toArray(IConsole[]::new));
        EXAMExchangeFileParser.getInstance().setExchangeData(this.savedData);
        // The data view is refreshed to show the restored data, and the monitor is hidden so the
        // next test sees it closed until its own run opens it.
        ui(() -> {
            final IWorkbenchPage page = window().getActivePage();
            final IViewPart data = page.findView(DATA);
            if (data != null) {
                ((ExchangeDataView) data).updateView();
            }
            final IViewPart monitor = page.findView(MONITOR);
            if (monitor != null) {
                page.hideView(monitor);
            }
            return null;
        });
        delete(this.temp);
    }

    @Test
    void perspectiveOpensWithTheBrowserAndTheExecutionData() throws Exception {
        ui(() -> {
            final IWorkbenchPage page = window().getActivePage();
            final IPerspectiveRegistry registry = PlatformUI.getWorkbench().getPerspectiveRegistry();
            // The perspective is closed while another one is active, so the show command below
            // must open it afresh.
            final IPerspectiveDescriptor ours = registry.findPerspectiveWithId(PERSPECTIVE);
            final IPerspectiveDescriptor other = Arrays.stream(registry.getPerspectives())
                    .filter(p -> !p.getId().equals(PERSPECTIVE)).findFirst().orElseThrow();
            page.setPerspective(other);
            page.closePerspective(ours, false, false);
            try {
                final ICommandService commands = window().getService(ICommandService.class);
                // Runs the same command a perspective menu would, with the perspective id as its
                // parameter.
                window().getService(IHandlerService.class).executeCommand(ParameterizedCommand.generateCommand(
                        commands.getCommand("org.eclipse.ui.perspectives.showPerspective"),
                        Map.of("org.eclipse.ui.perspectives.showPerspective.perspectiveId", PERSPECTIVE)), null);
                assertEquals(PERSPECTIVE, page.getPerspective().getId());
                final List<String> views = Arrays.stream(page.getViewReferences()).map(IViewReference::getId).toList();
                assertTrue(views.containsAll(List.of(BROWSER, DATA, "org.eclipse.ui.console.ConsoleView",
                        "org.eclipse.ui.views.PropertySheet")), views::toString);
                assertFalse(views.contains(MONITOR), views::toString);
                // The browser view's selection provider is a TreeViewer; its first root item must
                // be the Examples package.
                final Tree browser = ((TreeViewer) page.showView(BROWSER).getSite().getSelectionProvider()).getTree();
                assertEquals("Examples", browser.getItem(0).getText());
            } finally {
                // Whatever the assertions did, the helper perspective is closed and ours is made
                // active again.
                page.closePerspective(other, false, false);
                page.setPerspective(ours);
            }
            return null;
        });
    }

    @Test
    void startTestCommandRunsTheOpenFileWithTheSystemChosenInTheWizard() throws Exception {
        ui(() -> {
            // Loads the example into the parser singleton. START then runs through the data view's
            // own handler service, as when it is invoked from that view.
            new OpenExchangeFileAction(EXAMPLE.toString(), window()).run();
            final IViewPart data = window().getActivePage().showView(DATA);
            data.getSite().getService(IHandlerService.class).executeCommand(START, null);
            return null;
        });
        // The command opens the start wizard, which is answered only after ui has returned.
        answerStartWizard();
        await("the end of the run", WorkbenchUiTest::runOver, 180);
        // The system picked in the wizard is saved; only its leading id is checked.
        assertTrue(this.store.getString("LastSystemConfiguration").startsWith("ed5018f6a0c041d39a0e45f7f5edeea7"),
                this.store.getString("LastSystemConfiguration"));
        assertExampleReports(this.reports);
        assertNotNull(ui(() -> window().getActivePage().findView(MONITOR)), "the run did not show the test run monitor");
    }

    @Test
    void reportPathSetOnItsPreferencePageIsWhereRunAsWritesTheReports() throws Exception {
        final Path chosen = Files.createDirectory(this.temp.resolve("chosen"));
        ui(() -> {
            // The text field is found by its current value, the report folder set in setUp; it is
            // changed to chosen and the page is confirmed with OK.
            pressOkOnPreferencePage(REPORT_PAGE, shell -> find(shell, Text.class,
                    t -> t.getText().equals(this.reports.toString())).setText(chosen.toString()));
            // Pressing OK must have stored the new path in the preference store.
            assertEquals(chosen.toString(), this.store.getString("ReportPathPreference"));

            new OpenExchangeFileAction(EXAMPLE.toString(), window()).run();
            window().getActivePage().showView(DATA);
            final Menu runAs = new Menu(window().getShell(), SWT.POP_UP);
            try {
                // The anonymous subclass's initializer calls the protected fillMenu, filling runAs
                // with the Run As entries for the current selection, as a context menu would.
                new ContextualLaunchAction(ILaunchManager.RUN_MODE) {
                    {
                        fillMenu(runAs);
                    }
                };
                // The first entry whose label ends in "Test Run"; if there is none, the error
                // lists the labels offered.
                final MenuItem testRun = Arrays.stream(runAs.getItems()).filter(i -> i.getText().endsWith("Test Run"))
                        .findFirst().orElseThrow(() -> new AssertionError("Run As offers "
                                + Arrays.stream(runAs.getItems()).map(MenuItem::getText).toList()));
                // Sending a Selection event has the same effect as clicking the item.
                testRun.notifyListeners(SWT.Selection, new Event());
            } finally {
                // The menu was created here, so it is disposed here even if no entry was found.
                runAs.dispose();
            }
            return null;
        });
        answerStartWizard();
        await("the end of the run", WorkbenchUiTest::runOver, 180);
        assertExampleReports(chosen);
        assertTrue(reportFiles(this.reports).isEmpty(), "reports written to the old report path");
    }

    @Test
    void launchConfigurationRunsItsFileWithItsSystemConfiguration() throws Exception {
        // Two runs of the campaign's two suites give the four reports checked below.
        launch(EXAMPLE, 2);
        await("the end of the run", WorkbenchUiTest::runOver, 180);
        // The launch loaded the file named in the configuration.
        assertEquals("ExampleCampaign.xml", EXAMExchangeFileParser.getInstance().getExchangeFileName());
        assertEquals(SYSTEM, this.store.getString("LastSystemConfiguration"));
        // two campaign runs, as the configuration asks for
        assertEquals(4, reportFiles(this.reports).size(), () -> reportFiles(this.reports).toString());
    }

    @Test
    void exitDuringARunAsksToAbortItThenToSaveTheExecutionFile() throws Exception {
        // The copy's modification time is set to zero so that any save leaves a later time behind.
        final Path file = Files.copy(EXAMPLE, this.temp.resolve("ExampleCampaign.xml"));
        Files.setLastModifiedTime(file, FileTime.fromMillis(0));
        slowLowBeam();
        // preShutdown returns false and vetoes the shutdown, so the Exit command asks its
        // questions but leaves the workbench running.
        final IWorkbenchListener stayOpen = new IWorkbenchListener() {
            @Override
            public boolean preShutdown(final IWorkbench workbench, final boolean forced) {
                return false;
            }

            @Override
            public void postShutdown(final IWorkbench workbench) {
            }
        };
        PlatformUI.getWorkbench().addWorkbenchListener(stayOpen);
        try {
            launch(file, 1);
            // The exit command is started through later and its outcome is collected with result
            // once its dialogs have been answered.
            final CompletableFuture<Object> exit = later(() -> window().getService(IHandlerService.class)
                    .executeCommand("org.eclipse.ui.file.exit", null));
            final Shell abort = awaitShell("Abort Testrun", s -> "Abort Testrun".equals(s.getText()));
            ui(() -> {
                // Yes in the Abort Testrun dialog aborts the running test run.
                find(abort, Button.class, b -> "Yes".equals(b.getText())).notifyListeners(SWT.Selection, new Event());
                return null;
            });
            // Yes: the execution file is saved
            answerNativeDialog(MessageBox.class, SWT.TAB, SWT.TAB, SWT.CR);
            result(exit);
        } finally {
            PlatformUI.getWorkbench().removeWorkbenchListener(stayOpen);
        }
        // A save must have moved the file's time past zero.
        assertTrue(Files.getLastModifiedTime(file).toMillis() > 0, "the execution file was not saved");
    }

    @Test
    void monitorSuspendsAndResumesARunningRun() throws Exception {
        slowLowBeam();
        // Suspend and resume work only while this preference is false.
        this.store.setValue("DisableSuspendContinue", false);

        launch(EXAMPLE, 1);
        // slowLowBeam keeps LowBeam running for four seconds, which leaves time to suspend.
        await("LowBeam running", () -> {
            final TestCaseData current = TestRunData.getInstance().getAktTestCaseData();
            return current != null && "LowBeam".equals(current.getTestCase().getName());
        }, 120);
        final IAction suspend = monitorAction(SuspendMonitorAction.ID);
        // Enablement is read on the UI thread; the action turns on only once the run has reached a
        // point where it can be suspended.
        await("suspend enabled", () -> ui(suspend::isEnabled), 10);
        ui(() -> {
            suspend.run();
            return null;
        });
        // Suspended means state 5 and no run job still active.
        await("the suspended run", () -> TestRunData.getInstance().getTestRunState() == 5
                && Job.getJobManager().find(new TestRunJobFamiliy()).length == 0, 120);
        assertNotNull(TestRunData.getInstance().getSuspendedTestrun());

        final IAction resume = monitorAction(ResumeMonitorAction.ID);
        await("resume enabled", () -> ui(resume::isEnabled), 10);
        ui(() -> {
            resume.run();
            return null;
        });
        await("the end of the resumed run", WorkbenchUiTest::runOver, 180);
        assertExampleReports(this.reports);
        // the suite's deinitialization ran before the suspend, its initialization again on resume
        assertEquals(List.of("PowerOn", "LowBeam", "PowerOff", "PowerOn", "HighBeam", "HighBeam", "PowerOff"),
                caseNames(report(this.reports, "Lighting__")));
    }

    /** A code path of the example's test modules in which LowBeam takes four seconds. */
    private void slowLowBeam() throws Exception {
        // Builds a code folder in temp: a symbolic link to the stub pRunner and copies of the stub
        // modules, without the CodeSync files.
        final Path code = Files.createDirectory(this.temp.resolve("code"));
        Files.createSymbolicLink(code.resolve("pRunner"), ROOT.resolve("stubs/pRunner"));
        final Path modules = Files.createDirectory(code.resolve(CONFIG));
        try (Stream<Path> files = Files.list(ROOT.resolve("stubs").resolve(CONFIG))) {
            for (final Path file : files.filter(p -> !p.getFileName().toString().startsWith("CodeSync")).toList()) {
                Files.copy(file, modules.resolve(file.getFileName()));
            }
        }
        // LowBeam takes long enough to act while it runs
        Files.writeString(modules.resolve("_4064344a61d14ed7a395906bec610aa6.py"), "\nimport time\ntime.sleep(4)\n",
                StandardOpenOption.APPEND);
        // Runs now take the test modules and pRunner from this folder.
        this.store.setValue("Codepath", code.toString());
    }

    /** Saves and launches a configuration of the execution file with the example's system configuration. */
    private static void launch(final Path file, final int runs) throws Exception {
        // A null container keeps the configuration in the workspace metadata under the name
        // WorkbenchUiTest.
        final ILaunchConfigurationWorkingCopy copy = launchType().newInstance(null, "WorkbenchUiTest");
        copy.setAttribute(ITestrunnerLaunchConstants.RUNS, runs);
        copy.setAttribute(ITestrunnerLaunchConstants.LAUNCH_TARGET, ITestrunnerLaunchConstants.TARGET_USE_FILE);
        copy.setAttribute(ITestrunnerLaunchConstants.TARGET_EXECUTION_FILE, file.toString());
        copy.setAttribute(ITestrunnerLaunchConstants.LAUNCH_SYSCONFIG, ITestrunnerLaunchConstants.SYSCONFIG_USE_SELECTED);
        copy.setAttribute(ITestrunnerLaunchConstants.SYSCONFIG_SELECTION, SYSTEM);
        // doSave returns the saved configuration; restore deletes it after the test.
        final ILaunchConfiguration configuration = copy.doSave();
        ui(() -> {
            DebugUITools.launch(configuration, ILaunchManager.RUN_MODE);
            return null;
        });
        // Waits for the run to start, so a caller's later runOver wait cannot pass before the run
        // has begun.
        await("the start of the run", () -> !runOver(), 60);
    }

    /** The action of the shown test run monitor's toolbar with the id. */
    private static IAction monitorAction(final String id) throws Exception {
        // The monitor view can appear only some time after the run starts.
        await("the test run monitor", () -> ui(() -> window().getActivePage().findView(MONITOR) != null), 30);
        return ui(() -> ((ActionContributionItem) window().getActivePage().findView(MONITOR).getViewSite()
                .getActionBars().getToolBarManager().find(id)).getAction());
    }

    /** No start job, no run job and the run state back to idle. */
    private static boolean runOver() {
        // -1 is the run state the tests treat as idle; together with no start job and no run job,
        // this means the run is over.
        return Job.getJobManager().find(new TestStartJobFamily()).length == 0
                && Job.getJobManager().find(new TestRunJobFamiliy()).length == 0
                && TestRunData.getInstance().getTestRunState() == -1;
    }

    /** The reports of both suites show the valuations the example's test modules give. */
    private static void assertExampleReports(final Path folder) throws Exception {
        // Exactly one report per suite, Lighting and Wipers.
        assertEquals(2, reportFiles(folder).size(), () -> reportFiles(folder).toString());
        assertEquals(LIGHTING, valuations(report(folder, "Lighting__")));
        assertEquals(WIPERS, valuations(report(folder, "Wipers__")));
    }

    private static List<Path> reportFiles(final Path folder) {
        try (Stream<Path> files = Files.walk(folder)) {
            // Searches subfolders too; the sort keeps the order the same in failure messages.
            return files.filter(p -> p.getFileName().toString().matches("(Lighting|Wipers)__.*\\.xml")).sorted().toList();
        } catch (final Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The valuation of each test case (of its last run). */
    private static Map<String, String> valuations(final Element report) {
        // put overwrites, so a case that ran twice, such as HighBeam after a resume, keeps its
        // last valuation; LinkedHashMap keeps the report's order for messages.
        final Map<String, String> valuations = new LinkedHashMap<>();
        final NodeList cases = report.getElementsByTagName("testCase");
        for (int i = 0; i < cases.getLength(); i++) {
            final Element testCase = (Element) cases.item(i);
            valuations.put(child(testCase, "name"), child(testCase, "valuation"));
        }
        return valuations;
    }

    private static ILaunchManager launchManager() {
        return DebugPlugin.getDefault().getLaunchManager();
    }

    private static ILaunchConfigurationType launchType() {
        return launchManager().getLaunchConfigurationType(LAUNCH_TYPE);
    }
}
