package de.vw.exam.client.execution.testrunner.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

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
import de.vw.exam.client.execution.testrunner.wizard.TestStartWizardPage;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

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
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The plug-in's UI as a user drives it: the perspective with its views (J32), the example campaign
 * run with the pRunner stand-in from the start-test command and its wizard (J2), from Run As with a
 * report path set on its preference page (J30, J3), from a launch configuration (J3), and a run
 * suspended and resumed from the test run monitor (J6). Each run is checked by the XML reports it wrote.
 */
class WorkbenchUiTest {

    private static final Path ROOT = Paths.get(System.getProperty("user.dir"));
    private static final Path EXAMPLE = ROOT.resolve("examples/exchange/ExampleCampaign.xml");
    private static final String CONFIG = "_e8383a27f2a54c428b788ec620ec4599";
    private static final String SYSTEM = "ed5018f6a0c041d39a0e45f7f5edeea7 ExampleSystem";
    private static final String PERSPECTIVE = "perspective.testrunner.nonRestricted";
    private static final String BROWSER = "view.testrunner.executionBrowser.nonRestricted";
    private static final String DATA = "view.testrunner.executionData.nonRestricted";
    private static final String MONITOR = "view.testrunner.testRunMonitor.nonRestricted";
    private static final String START = "command.execution.startTest.nonRestricted";
    private static final String LAUNCH_TYPE = "launchConfigurationType.execution.testrunner.nonRestricted";
    private static final String REPORT_PAGE = "de.vw.exam.client.execution.testrunner.ReportTargetPreferencePage";
    private static final Map<String, String> LIGHTING = Map.of("PowerOn", "PASS", "LowBeam", "PASS", "HighBeam", "FAIL",
            "PowerOff", "PASS");
    private static final Map<String, String> WIPERS = Map.of("PowerOn", "PASS", "WiperSlow", "ERROR", "PowerOff", "PASS");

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
        for (final String key : this.prefs.keys()) {
            this.savedPrefs.put(key, this.prefs.get(key, null));
        }
        this.savedConfigurations.addAll(Arrays.asList(launchManager().getLaunchConfigurations(launchType())));
        this.savedConsoles.addAll(Arrays.asList(ConsolePlugin.getDefault().getConsoleManager().getConsoles()));
        this.savedData = EXAMExchangeFileParser.getInstance().getExchangeData();
        EXAMExchangeFileParser.getInstance().setExchangeData(null);
        this.temp = Files.createTempDirectory("workbenchui");
        this.reports = Files.createDirectory(this.temp.resolve("reports"));
        this.store.setValue("ReportPathPreference", this.reports.toString());
        // a port of its own, so that pRunners of other workbenches running at the same time cannot answer
        try (ServerSocket socket = new ServerSocket(0)) {
            this.store.setValue("RunnerServerPortPreference", socket.getLocalPort());
        }
    }

    @AfterEach
    void tearDown() throws Exception {
        try {
            await("the end of the run", () -> Job.getJobManager().find(new TestStartJobFamily()).length == 0
                    && Job.getJobManager().find(new TestRunJobFamiliy()).length == 0, 120);
        } finally {
            restore();
        }
    }

    private void restore() throws Exception {
        if (TestRunData.getInstance().getTestRunState() == 5) {
            TestRunData.getInstance().getSuspendedTestrun().abort();
            TestRunData.getInstance().setSuspendedTestrun(null);
        }
        for (final ILaunch launch : launchManager().getLaunches()) {
            if (launch.getLaunchConfiguration() != null && launch.getLaunchConfiguration().getType().equals(launchType())) {
                launchManager().removeLaunch(launch);
            }
        }
        for (final ILaunchConfiguration configuration : launchManager().getLaunchConfigurations(launchType())) {
            if (!this.savedConfigurations.contains(configuration)) {
                configuration.delete();
            }
        }
        for (final String key : this.prefs.keys()) {
            if (!this.savedPrefs.containsKey(key)) {
                this.prefs.remove(key);
            }
        }
        this.savedPrefs.forEach(this.prefs::put);
        ConsolePlugin.getDefault().getConsoleManager().removeConsoles(Arrays.stream(ConsolePlugin.getDefault()
                .getConsoleManager().getConsoles()).filter(c -> !this.savedConsoles.contains(c)).toArray(IConsole[]::new));
        EXAMExchangeFileParser.getInstance().setExchangeData(this.savedData);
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
        try (Stream<Path> files = Files.walk(this.temp)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    @Test
    void perspectiveOpensWithTheBrowserAndTheExecutionData() throws Exception {
        ui(() -> {
            final IWorkbenchPage page = window().getActivePage();
            final IPerspectiveRegistry registry = PlatformUI.getWorkbench().getPerspectiveRegistry();
            final IPerspectiveDescriptor ours = registry.findPerspectiveWithId(PERSPECTIVE);
            final IPerspectiveDescriptor other = Arrays.stream(registry.getPerspectives())
                    .filter(p -> !p.getId().equals(PERSPECTIVE)).findFirst().orElseThrow();
            page.setPerspective(other);
            page.closePerspective(ours, false, false);
            try {
                final ICommandService commands = window().getService(ICommandService.class);
                window().getService(IHandlerService.class).executeCommand(ParameterizedCommand.generateCommand(
                        commands.getCommand("org.eclipse.ui.perspectives.showPerspective"),
                        Map.of("org.eclipse.ui.perspectives.showPerspective.perspectiveId", PERSPECTIVE)), null);
                assertEquals(PERSPECTIVE, page.getPerspective().getId());
                final List<String> views = Arrays.stream(page.getViewReferences()).map(IViewReference::getId).toList();
                assertTrue(views.containsAll(List.of(BROWSER, DATA, "org.eclipse.ui.console.ConsoleView",
                        "org.eclipse.ui.views.PropertySheet")), views::toString);
                assertFalse(views.contains(MONITOR), views::toString);
                final Tree browser = ((TreeViewer) page.showView(BROWSER).getSite().getSelectionProvider()).getTree();
                assertEquals("Examples", browser.getItem(0).getText());
            } finally {
                page.closePerspective(other, false, false);
                page.setPerspective(ours);
            }
            return null;
        });
    }

    @Test
    void startTestCommandRunsTheOpenFileWithTheSystemChosenInTheWizard() throws Exception {
        ui(() -> {
            new OpenExchangeFileAction(EXAMPLE.toString(), window()).run();
            final IViewPart data = window().getActivePage().showView(DATA);
            data.getSite().getService(IHandlerService.class).executeCommand(START, null);
            return null;
        });
        answerStartWizard();
        await("the end of the run", WorkbenchUiTest::runOver, 180);
        assertTrue(this.store.getString("LastSystemConfiguration").startsWith("ed5018f6a0c041d39a0e45f7f5edeea7"),
                this.store.getString("LastSystemConfiguration"));
        assertExampleReports(this.reports);
        assertNotNull(ui(() -> window().getActivePage().findView(MONITOR)), "the run did not show the test run monitor");
    }

    @Test
    void reportPathSetOnItsPreferencePageIsWhereRunAsWritesTheReports() throws Exception {
        final Path chosen = Files.createDirectory(this.temp.resolve("chosen"));
        ui(() -> {
            final PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(window().getShell(), REPORT_PAGE,
                    new String[] {REPORT_PAGE}, null);
            dialog.setBlockOnOpen(false);
            dialog.open();
            try {
                final Text path = find(dialog.getShell(), Text.class, t -> t.getText().equals(this.reports.toString()));
                path.setText(chosen.toString());
                final Button ok = find(dialog.getShell(), Button.class,
                        b -> Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData()));
                assertTrue(ok.isEnabled(), ((IPreferencePage) dialog.getSelectedPage()).getErrorMessage());
                ok.notifyListeners(SWT.Selection, new Event());
            } finally {
                dialog.close();
            }
            assertEquals(chosen.toString(), this.store.getString("ReportPathPreference"));

            new OpenExchangeFileAction(EXAMPLE.toString(), window()).run();
            window().getActivePage().showView(DATA);
            final Menu runAs = new Menu(window().getShell(), SWT.POP_UP);
            try {
                new ContextualLaunchAction(ILaunchManager.RUN_MODE) {
                    {
                        fillMenu(runAs);
                    }
                };
                final MenuItem testRun = Arrays.stream(runAs.getItems()).filter(i -> i.getText().endsWith("Test Run"))
                        .findFirst().orElseThrow(() -> new AssertionError("Run As offers "
                                + Arrays.stream(runAs.getItems()).map(MenuItem::getText).toList()));
                testRun.notifyListeners(SWT.Selection, new Event());
            } finally {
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
        launch();
        await("the end of the run", WorkbenchUiTest::runOver, 180);
        assertEquals("ExampleCampaign.xml", EXAMExchangeFileParser.getInstance().getExchangeFileName());
        assertEquals(SYSTEM, this.store.getString("LastSystemConfiguration"));
        assertExampleReports(this.reports);
    }

    @Test
    void monitorSuspendsAndResumesARunningRun() throws Exception {
        final Path code = Files.createDirectory(this.temp.resolve("code"));
        Files.createSymbolicLink(code.resolve("pRunner"), ROOT.resolve("stubs/pRunner"));
        final Path modules = Files.createDirectory(code.resolve(CONFIG));
        try (Stream<Path> files = Files.list(ROOT.resolve("stubs").resolve(CONFIG))) {
            for (final Path file : files.filter(p -> !p.getFileName().toString().startsWith("CodeSync")).toList()) {
                Files.copy(file, modules.resolve(file.getFileName()));
            }
        }
        // LowBeam takes long enough to press suspend while it runs
        Files.writeString(modules.resolve("_4064344a61d14ed7a395906bec610aa6.py"), "\nimport time\ntime.sleep(4)\n",
                StandardOpenOption.APPEND);
        this.store.setValue("Codepath", code.toString());
        this.store.setValue("DisableSuspendContinue", false);

        launch();
        await("LowBeam running", () -> {
            final TestCaseData current = TestRunData.getInstance().getAktTestCaseData();
            return current != null && "LowBeam".equals(current.getTestCase().getName());
        }, 120);
        final IAction suspend = monitorAction(SuspendMonitorAction.ID);
        await("suspend enabled", () -> ui(suspend::isEnabled), 10);
        ui(() -> {
            suspend.run();
            return null;
        });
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

    /** Saves and launches a configuration of the example file with the example's system configuration. */
    private static void launch() throws Exception {
        final ILaunchConfigurationWorkingCopy copy = launchType().newInstance(null, "WorkbenchUiTest");
        copy.setAttribute(ITestrunnerLaunchConstants.LAUNCH_TARGET, ITestrunnerLaunchConstants.TARGET_USE_FILE);
        copy.setAttribute(ITestrunnerLaunchConstants.TARGET_EXECUTION_FILE, EXAMPLE.toString());
        copy.setAttribute(ITestrunnerLaunchConstants.LAUNCH_SYSCONFIG, ITestrunnerLaunchConstants.SYSCONFIG_USE_SELECTED);
        copy.setAttribute(ITestrunnerLaunchConstants.SYSCONFIG_SELECTION, SYSTEM);
        final ILaunchConfiguration configuration = copy.doSave();
        ui(() -> {
            DebugUITools.launch(configuration, ILaunchManager.RUN_MODE);
            return null;
        });
        await("the start of the run", () -> !runOver(), 60);
    }

    /** Chooses the example's system configuration in the open start wizard and presses Finish. */
    private static void answerStartWizard() throws Exception {
        final Shell[] shell = new Shell[1];
        await("the start wizard", () -> (shell[0] = ui(() -> Arrays.stream(Display.getDefault().getShells())
                .filter(s -> s.isVisible() && s.getData() instanceof WizardDialog
                        && ((WizardDialog) s.getData()).getCurrentPage() instanceof TestStartWizardPage)
                .findFirst().orElse(null))) != null, 60);
        ui(() -> {
            final WizardDialog dialog = (WizardDialog) shell[0].getData();
            try {
                final org.eclipse.swt.widgets.List systems = find(shell[0], org.eclipse.swt.widgets.List.class, l -> true);
                final int index = Arrays.asList(systems.getItems()).indexOf(Arrays.stream(systems.getItems())
                        .filter(i -> i.endsWith("ExampleSystem")).findFirst().orElse(null));
                assertTrue(index >= 0, Arrays.toString(systems.getItems()));
                systems.setSelection(index);
                systems.notifyListeners(SWT.Selection, new Event());
                final Button finish = find(shell[0], Button.class,
                        b -> Integer.valueOf(IDialogConstants.FINISH_ID).equals(b.getData()));
                assertTrue(finish.isEnabled(), ((WizardPage) dialog.getCurrentPage()).getErrorMessage());
                finish.notifyListeners(SWT.Selection, new Event());
            } finally {
                if (!shell[0].isDisposed()) {
                    dialog.close();
                }
            }
            return null;
        });
    }

    /** The action of the shown test run monitor's toolbar with the id. */
    private static IAction monitorAction(final String id) throws Exception {
        await("the test run monitor", () -> ui(() -> window().getActivePage().findView(MONITOR) != null), 30);
        return ui(() -> ((ActionContributionItem) window().getActivePage().findView(MONITOR).getViewSite()
                .getActionBars().getToolBarManager().find(id)).getAction());
    }

    /** No start job, no run job and the run state back to idle. */
    private static boolean runOver() {
        return Job.getJobManager().find(new TestStartJobFamily()).length == 0
                && Job.getJobManager().find(new TestRunJobFamiliy()).length == 0
                && TestRunData.getInstance().getTestRunState() == -1;
    }

    /** The reports of both suites show the valuations the example's test modules give. */
    private static void assertExampleReports(final Path folder) throws Exception {
        assertEquals(2, reportFiles(folder).size(), () -> reportFiles(folder).toString());
        assertEquals(LIGHTING, valuations(report(folder, "Lighting__")));
        assertEquals(WIPERS, valuations(report(folder, "Wipers__")));
    }

    private static List<Path> reportFiles(final Path folder) {
        try (Stream<Path> files = Files.walk(folder)) {
            return files.filter(p -> p.getFileName().toString().matches("(Lighting|Wipers)__.*\\.xml")).sorted().toList();
        } catch (final Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Element report(final Path folder, final String prefix) throws Exception {
        final Path file = reportFiles(folder).stream().filter(p -> p.getFileName().toString().startsWith(prefix))
                .findFirst().orElseThrow(() -> new AssertionError("no report " + prefix + " in " + folder));
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getDocumentElement();
    }

    /** The valuation of each test case (of its last run). */
    private static Map<String, String> valuations(final Element report) {
        final Map<String, String> valuations = new LinkedHashMap<>();
        final NodeList cases = report.getElementsByTagName("testCase");
        for (int i = 0; i < cases.getLength(); i++) {
            final Element testCase = (Element) cases.item(i);
            valuations.put(child(testCase, "name"), child(testCase, "valuation"));
        }
        return valuations;
    }

    private static List<String> caseNames(final Element report) {
        final List<String> names = new ArrayList<>();
        final NodeList cases = report.getElementsByTagName("testCase");
        for (int i = 0; i < cases.getLength(); i++) {
            names.add(child((Element) cases.item(i), "name"));
        }
        return names;
    }

    private static String child(final Element element, final String tag) {
        return element.getElementsByTagName(tag).item(0).getTextContent();
    }

    private static ILaunchManager launchManager() {
        return DebugPlugin.getDefault().getLaunchManager();
    }

    private static ILaunchConfigurationType launchType() {
        return launchManager().getLaunchConfigurationType(LAUNCH_TYPE);
    }

    private static IWorkbenchWindow window() {
        return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
    }

    /** The first control of the type below the composite that the test accepts. */
    private static <T extends Control> T find(final Composite parent, final Class<T> type, final Predicate<T> test) {
        for (final Control child : parent.getChildren()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Composite) {
                final T found = find((Composite) child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Polls the condition until it holds; fails after the given seconds. */
    private static void await(final String what, final Callable<Boolean> condition, final int seconds) throws Exception {
        final long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (run state " + TestRunData.getInstance().getTestRunState() + ")");
            }
            Thread.sleep(100);
        }
    }

    /** Runs the body on the UI thread (at most a minute) and returns its result or throws what it throws. */
    private static <T> T ui(final Callable<T> body) throws Exception {
        final CompletableFuture<T> result = new CompletableFuture<>();
        Display.getDefault().asyncExec(() -> {
            try {
                result.complete(body.call());
            } catch (final Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(60, TimeUnit.SECONDS);
        } catch (final ExecutionException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (Exception) e.getCause();
        }
    }
}
