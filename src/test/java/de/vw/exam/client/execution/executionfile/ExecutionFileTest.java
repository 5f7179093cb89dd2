/*
 * Exercises the execution file stack end to end outside the platform. Each test copies the example
 * exchange file into a fresh temporary folder, reads it with EXAMExchangeFileParser through
 * PlainFileStore, and reaches the model through adapters from the default adapter manager. Edits
 * made through the adapters are checked in memory, after saving and rereading, and through
 * activation codes and aggregated figures. Other tests cover run-from-here, a file that changed on
 * disk, malformed input and the writing of repeat-analysis suites.
 */
package de.vw.exam.client.execution.executionfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.vw.exam.client.execution.executionfile.adapter.ExecutionFileAdapterFactory;
import de.vw.exam.client.execution.executionfile.adapter.IExchangeFileAdapter;
import de.vw.exam.client.execution.executionfile.adapter.IExecutionStateAdapter;
import de.vw.exam.client.execution.executionfile.adapter.ITestSuiteAdapter;
import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.executionfile.control.ExecutionFile;
import de.vw.exam.client.execution.executionfile.control.TestElementData;
import de.vw.exam.client.execution.executionfile.extension.AnalysisType;
import de.vw.exam.client.execution.executionfile.extension.RepeatAnalysisSuiteType;
import de.vw.exam.client.execution.testrunner.runfromhere.RunFromHereController;
import de.vw.exam.shared.common.executionfile.ExecutionFileConverter;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;
import de.vw.exam.shared.common.executionfile.model.TestCampaignType;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.executionfile.model.TestGroupType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;

/**
 * The example execution file read, edited through the adapters and written by the parser; the
 * adapters are looked up as the plug-in does, from an adapter manager the factory is registered
 * with as in plugin.xml.
 */
class ExecutionFileTest {

    /**
     * Static and process-wide, so adapters registered here stay registered for every test in the
     * JVM.
     */
    private static final IAdapterManager ADAPTERS = AdapterManager.getDefault();

    @TempDir
    Path dir;

    /**
     * Runs once before all tests. getAdapter finds adapters by the element's class, so a model
     * type left out of this list would get null from every lookup.
     */
    @BeforeAll
    static void registerAdapters() {
        final ExecutionFileAdapterFactory factory = new ExecutionFileAdapterFactory();
        for (final Class<?> type : List.of(ExamExchangeDataType.class, TestCampaignType.class, TestSuiteType.class,
                TestGroupType.class, TestCaseType.class)) {
            ADAPTERS.registerAdapters(factory, type);
        }
    }

    private static IFileStore store(final Path file) {
        return new PlainFileStore(file.toFile());
    }

    private static IExecutionStateAdapter state(final Object element) {
        return ADAPTERS.getAdapter(element, IExecutionStateAdapter.class);
    }

    private Path example() throws Exception {
        // The source path is relative to the working folder, so the tests must run from the
        // project folder; working on a copy keeps the example itself untouched by saves.
        return Files.copy(Paths.get("examples/exchange/ExampleCampaign.xml"), this.dir.resolve("ExampleCampaign.xml"));
    }

    private static EXAMExchangeFileParser open(final Path file) {
        final EXAMExchangeFileParser parser = new EXAMExchangeFileParser();
        // The parser keeps this store, which the later calls to saveExchangeFile,
        // isExchangeFileUpToDate and the no-argument parseExchangeFile rely on.
        parser.parseExchangeFile(store(file));
        return parser;
    }

    private static Object child(final TestSuiteType suite, final int group, final int index) {
        // group indexes the suite's groups, and index indexes that group's mixed list of subgroups
        // and test cases, so callers cast the result.
        return suite.getTestGroup().get(group).getTestGroupOrTestCase().get(index);
    }

    @Test
    void editsThroughTheAdaptersAreSavedAndReadBack() throws Exception {
        final Path file = example();
        final EXAMExchangeFileParser parser = open(file);
        final TestCampaignType campaign = parser.getExchangeData().getTestCampaign();
        final TestSuiteType lighting = campaign.getTestSuite().get(0);
        final TestSuiteType wipers = campaign.getTestSuite().get(1);
        final TestGroupType headlights = lighting.getTestGroup().get(1);
        final TestCaseType lowBeam = (TestCaseType) child(lighting, 1, 0);
        final TestCaseType wiperFast = (TestCaseType) child(wipers, 1, 1);
        // These links come from afterUnmarshal while reading: from case to group, from group to
        // suite and from suite to campaign.
        assertSame(headlights, lowBeam.getParent());
        assertSame(lighting, headlights.getParent());
        assertSame(campaign, lighting.getParent());
        assertEquals("Priority",
                lowBeam.getClassificationValues().get(0).getValue().getDimension().getDimension().getName());
        assertEquals("ExampleCampaign.xml", parser.getExchangeFileName());

        // Each setActivationState is paired with updateHierarchy; the checks after saving read
        // both the changed element and its suite.
        state(headlights).setActivationState(headlights, false);
        state(headlights).updateHierarchy(headlights);
        state(wiperFast).setActivationState(wiperFast, true);
        state(wiperFast).updateHierarchy(wiperFast);
        ADAPTERS.getAdapter(lowBeam, IExchangeFileAdapter.class).incrementRuns(lowBeam);
        // With true the suite moves up one place, so after saving, Wipers comes first and Lighting
        // second.
        ADAPTERS.getAdapter(wipers, ITestSuiteAdapter.class).moveTestSuite(wipers, true);
        parser.saveExchangeFile();

        final EXAMExchangeFileParser reread = open(file);
        // Marshalling the edited data and the reread data to the same XML shows the save lost
        // nothing.
        assertEquals(ExecutionFileConverter.convertToXML(parser.getExchangeData()),
                ExecutionFileConverter.convertToXML(reread.getExchangeData()));
        final List<TestSuiteType> suites = reread.getExchangeData().getTestCampaign().getTestSuite();
        assertEquals("Wipers", suites.get(0).getName());
        // Index 1 is now Lighting, whose headlights group was switched off; its low beam case
        // shows runs "2" after the single incrementRuns call.
        assertEquals("inactive", suites.get(1).getTestGroup().get(1).getState());
        assertEquals("2", ((TestCaseType) child(suites.get(1), 1, 0)).getRuns());
        // These are activation codes as the state adapter returns them. Lighting, with one group
        // switched off, gives 2, the same code the partly active speeds group gives in the next
        // test. Wipers, after wiperFast was switched on, gives 1.
        assertEquals(2, state(suites.get(1)).getActivationState(suites.get(1)));
        assertEquals(1, state(suites.get(0)).getActivationState(suites.get(0)));
    }

    @Test
    void partlyActiveGroupAndCampaignFigures() throws Exception {
        final TestCampaignType campaign = open(example()).getExchangeData().getTestCampaign();
        final TestSuiteType wipers = campaign.getTestSuite().get(1);
        final TestGroupType speeds = wipers.getTestGroup().get(1);
        // the callers look the group adapter up with a blank group
        final IExecutionStateAdapter groups = ADAPTERS.getAdapter(new TestGroupType(), IExecutionStateAdapter.class);
        // Speeds gives code 2 here and still has active parts; switching off wiperSlow below turns
        // the code into 4.
        assertEquals(2, groups.getActivationState(speeds));
        assertTrue(groups.hasActiveParts(speeds));

        // The figures are gathered over the whole campaign: eight test cases, one of them
        // inactive, and an expected duration in the adapter's four-field format.
        final TestElementData data = ADAPTERS.getAdapter(campaign, IExchangeFileAdapter.class).getData(campaign);
        assertEquals(8, data.getTestCaseCount());
        assertEquals(1, data.getInactiveTestCaseCount());
        assertEquals("00:00:00:33", data.getExpectedDuration());
        assertFalse(data.isMissingTimeInformation());

        final TestCaseType wiperSlow = (TestCaseType) speeds.getTestGroupOrTestCase().get(0);
        state(wiperSlow).setActivationState(wiperSlow, false);
        state(wiperSlow).updateHierarchy(wiperSlow);
        // After updateHierarchy the group reports 4 and its own state attribute reads "inactive",
        // while the Wipers suite keeps 2.
        assertEquals(4, groups.getActivationState(speeds));
        assertEquals("inactive", speeds.getState());
        assertEquals(2, groups.getActivationState(wipers));
    }

    @Test
    void runFromHereDisablesWhatLiesBefore() throws Exception {
        final TestCampaignType campaign = open(example()).getExchangeData().getTestCampaign();
        final TestSuiteType lighting = campaign.getTestSuite().get(0);
        final TestSuiteType wipers = campaign.getTestSuite().get(1);

        // Starting from the first case of Wipers' second group switches off the whole Lighting
        // suite, which lies before it.
        new RunFromHereController(ADAPTERS).runFrom((TestCaseType) child(wipers, 1, 0));
        assertFalse(ExecutionFile.isActive(lighting));
        assertTrue(ExecutionFile.isActive(wipers));
        // Wipers' first group also lies before the start case, so it reports disabled state 1.
        assertEquals(1, state(wipers).getDisabledState(wipers.getTestGroup().get(0)));

        // After this call on the campaign, isActive reports Lighting as active again.
        state(campaign).setDisabledState(campaign, true);
        assertTrue(ExecutionFile.isActive(lighting));
    }

    @Test
    void fileChangedOnDiskIsNotUpToDate() throws Exception {
        final Path file = example();
        // A parser that never read a file is not up to date.
        assertFalse(new EXAMExchangeFileParser().isExchangeFileUpToDate());
        final EXAMExchangeFileParser parser = open(file);
        assertTrue(parser.isExchangeFileUpToDate());
        // Moving the modification time 5 s later stands for an outside change. setLastModified can
        // fail on some file systems, hence the check of its result.
        assertTrue(file.toFile().setLastModified(file.toFile().lastModified() + 5000));
        assertFalse(parser.isExchangeFileUpToDate());
        // Rereading the remembered file makes the parser current again.
        parser.parseExchangeFile();
        assertTrue(parser.isExchangeFileUpToDate());
    }

    @Test
    void malformedFileEndsInTheCallersErrors() throws Exception {
        final EXAMExchangeFileParser parser = open(example());
        final ExamExchangeDataType loaded = parser.getExchangeData();
        final Path broken = Files.writeString(this.dir.resolve("broken.xml"), "<examExchangeData><testCampaign>");
        // Unreadable XML surfaces as CoreException, and the data read earlier stays in place.
        assertThrows(CoreException.class, () -> parser.parseExchangeFile(store(broken)));
        assertSame(loaded, parser.getExchangeData());
        assertThrows(CoreException.class, () -> parser.addTestSuite(store(broken)));
        // The converter itself reports a wrong root element as JAXBException, without wrapping it.
        assertThrows(JAXBException.class, () -> ExecutionFileConverter
                .convertToDataType(new ByteArrayInputStream("<other/>".getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    void repeatAnalysisSuiteIsWrittenAsPlainSuite() throws Exception {
        final ExamExchangeDataType data = new ExamExchangeDataType();
        final RepeatAnalysisSuiteType suite = new RepeatAnalysisSuiteType();
        suite.setName("replay");
        // Built by hand, so the parent links are set here; afterUnmarshal only runs while reading.
        suite.setParent(data);
        data.setTestSuite(suite);
        final TestGroupType group = new TestGroupType();
        group.setName("analysisReplay");
        group.setParent(suite);
        suite.getTestGroup().add(group);
        final AnalysisType analysis = new AnalysisType();
        analysis.setId("4064344a61d14ed7a395906bec610aa6");
        analysis.setUuid("flow-1");
        group.getTestGroupOrTestCase().add(analysis);

        final EXAMExchangeFileParser parser = new EXAMExchangeFileParser();
        parser.setExchangeData(data);
        assertTrue(parser.isRepeatAnalysis());
        // The data never came from a file, so there is no file name and the result is "".
        assertEquals("", parser.getExchangeFileName());
        parser.copyExchangeFile(store(this.dir.resolve("exchange.xml")));

        final TestSuiteType reread = open(this.dir.resolve("exchange.xml")).getExchangeData().getTestSuite();
        // When read back, the analysis entry is a plain TestCaseType that keeps its id.
        assertEquals(TestCaseType.class, child(reread, 0, 0).getClass());
        assertEquals("4064344a61d14ed7a395906bec610aa6", ((TestCaseType) child(reread, 0, 0)).getId());
    }
}
