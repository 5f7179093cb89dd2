/*
 * Checks that the execution-structure export jobs and the code synchronizer read the example
 * folder MODEL, which is set as the model-folder preference, and that their execution files and
 * code modules match that folder. setUp remembers the exchange data held by the parser singleton.
 * It then points the preference at MODEL and creates an open project with the exam nature, whose
 * project.properties sets the code sync path to a folder under a per-test temp directory. tearDown
 * undoes each of these steps. Jobs are scheduled and joined so they finish before any assertion.
 * Execution files are compared by an outline of their test elements' tags and ids and by their
 * codePath element.
 */
package de.vw.exam.client.execution.testrunner.tests;

import static de.vw.exam.client.execution.testrunner.tests.Workbenches.EXAMPLES_PACKAGE;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.LIGHTING;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.MODEL;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.delete;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.parse;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.actions.exportexecutionfile.ExportExecutionStructureJob;
import de.vw.exam.client.execution.testrunner.actions.exportexecutionfile.ExportPackageExecutionFilesMode;
import de.vw.exam.client.execution.testrunner.api.util.CodeSynchronizer;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.rpc.api.project.ProjectHelperExam;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.base.PackageTO;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Exports and the code sync against the model server stand-in over the example
 * model folder (examples/model), with an open model project whose code path is a temp folder.
 */
class ModelServerTest {

    /**
     * A folder name under the model's code directory; the code sync must copy that folder's files
     * into the code path under this name with a leading underscore.
     */
    private static final String CONFIG = "e8383a27f2a54c428b788ec620ec4599";
    /**
     * Passed with the Lighting suite to the second export, whose result must match the execution
     * file under Release_1.0.
     */
    private static final String LIGHTING_RELEASE = "54e2aff817924586a5625a1ac857d8d8";

    /**
     * Holds the code path, the current.xml dump and the package export target, and is deleted with
     * everything in it in tearDown.
     */
    private Path temp;
    private IProject project;
    /**
     * Exports replace the singleton's exchange data, so the value seen before the test is put back
     * in tearDown.
     */
    private ExamExchangeDataType previous;

    @BeforeEach
    void setUp() throws Exception {
        // The tests may run before anything activated the plug-in (its activator holds the preferences).
        assertTrue(Files.isDirectory(MODEL), MODEL + " is missing");
        this.temp = Files.createTempDirectory("modelserver");
        // This must be read before any export runs; the error test also uses it to prove that a
        // failed export left the singleton untouched.
        this.previous = EXAMExchangeFileParser.getInstance().getExchangeData();
        // From here on ExamServerRepo finds the suites and packages by uuid in the example folder.
        InstanceScope.INSTANCE.getNode(ExamServerRepo.NODE).put(ExamServerRepo.MODEL_FOLDER, MODEL.toString());
        this.project = ResourcesPlugin.getWorkspace().getRoot().getProject("ExampleModel");
        final IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription("ExampleModel");
        description.setNatureIds(new String[] { ProjectHelperExam.NATURE_ID });
        // A project must be created and then opened before a file can be created in it.
        this.project.create(description, null);
        this.project.open(null);
        // The code path lies under temp so that exports write it into codePath and the sync copies
        // modules there; the folder itself is not created here.
        final String settings = "CODESYNCHPATH=" + code().toString() + "\nCODESYNCHBEFORETESTRUN=true\n";
        this.project.getFile("project.properties").create(new ByteArrayInputStream(settings.getBytes(StandardCharsets.UTF_8)), true, null);
    }

    @AfterEach
    void tearDown() throws Exception {
        InstanceScope.INSTANCE.getNode(ExamServerRepo.NODE).remove(ExamServerRepo.MODEL_FOLDER);
        EXAMExchangeFileParser.getInstance().setExchangeData(this.previous);
        // Deletes the project's content on disk as well, forcing past files that are out of sync.
        this.project.delete(true, true, null);
        delete(this.temp);
    }

    @Test
    void suiteExportLoadsTheModelsExecutionFile() throws Exception {
        final ModelElementTO suite = (ModelElementTO) ExamServerRepo.INSTANCE.srv().modeler().findByUuid(LIGHTING);
        assertEquals(IStatus.OK, run(new ExportExecutionStructureJob(suite)).getSeverity());
        // The suite export loads its result into the parser singleton, so current() dumps that
        // data to a file for comparison.
        final Path exported = current();
        assertEquals(outline(MODEL.resolve("Examples/Lighting/execution.xml")), outline(exported));
        // The exported file carries the code path set in project.properties.
        assertEquals(code().toString(), codePath(exported));

        // current() writes to the same current.xml again, so this compares only the release
        // export.
        assertEquals(IStatus.OK, run(new ExportExecutionStructureJob(suite, LIGHTING_RELEASE)).getSeverity());
        assertEquals(outline(MODEL.resolve("Examples/Lighting/Release_1.0/execution.xml")), outline(current()));
    }

    @Test
    void unknownUuidEndsTheExportWithAnError() throws Exception {
        // The all-zero uuid matches nothing in the model, so the job ends with an ERROR status
        // that carries an ExamException.
        final IStatus result = run(new ExportExecutionStructureJob("00000000000000000000000000000000"));
        assertEquals(IStatus.ERROR, result.getSeverity());
        assertInstanceOf(ExamException.class, result.getException());
        assertSame(this.previous, EXAMExchangeFileParser.getInstance().getExchangeData());
    }

    @Test
    void packageExportWritesTheSuitesExecutionFiles() throws Exception {
        final PackageTO examples = (PackageTO) ExamServerRepo.INSTANCE.srv().modeler().findByUuid(EXAMPLES_PACKAGE);
        // The package job is loaded by name, and setAccessible lets its constructor be called even
        // though the constructor is not public.
        final Constructor<?> constructor = Class.forName(ExportExecutionStructureJob.class.getPackageName() + ".ExportPackageExecutionFilesJob")
                .getDeclaredConstructor(PackageTO.class, File.class, ExportPackageExecutionFilesMode.class);
        constructor.setAccessible(true);
        final File target = this.temp.resolve("export").toFile();
        // TEST_SUITES writes one file per suite of the package, named after the suite.
        assertEquals(IStatus.OK, run((Job) constructor.newInstance(examples, target, ExportPackageExecutionFilesMode.TEST_SUITES)).getSeverity());
        assertEquals(outline(MODEL.resolve("Examples/Lighting/execution.xml")), outline(target.toPath().resolve("Lighting.xml")));
        assertEquals(outline(MODEL.resolve("Examples/Wipers/execution.xml")), outline(target.toPath().resolve("Wipers.xml")));
        assertEquals(code().toString(), codePath(target.toPath().resolve("Wipers.xml")));
        // File.list gives no fixed order, so the names are sorted; exactly these two files are
        // expected.
        assertArrayEquals(new String[] { "Lighting.xml", "Wipers.xml" }, Stream.of(target.list()).sorted().toArray());
    }

    @Test
    void codeSyncPutsTheGeneratedModulesIntoTheCodePath() throws Exception {
        // A separate parser reads the campaign, so the singleton changes only at setExchangeData
        // below.
        final EXAMExchangeFileParser reader = new EXAMExchangeFileParser();
        reader.parseExchangeFile(EFS.getLocalFileSystem().fromLocalFile(MODEL.resolve("Examples/ExampleCampaign/execution.xml").toFile()));
        final ExamExchangeDataType campaign = reader.getExchangeData();
        // The file's own code path is replaced, so the sync writes under temp and not into the
        // model folder.
        campaign.setCodePath(code().toString());
        EXAMExchangeFileParser.getInstance().setExchangeData(campaign);
        CodeSynchronizer.resyncCodeBeforeTestrun(campaign, new NullProgressMonitor());
        // Every file of the model's CONFIG folder must arrive byte for byte in _CONFIG under the
        // code path.
        try (Stream<Path> files = Files.list(MODEL.resolve("code").resolve(CONFIG))) {
            for (final Path file : (Iterable<Path>) files::iterator) {
                assertArrayEquals(Files.readAllBytes(file), Files.readAllBytes(code().resolve("_" + CONFIG).resolve(file.getFileName())));
            }
        }
        // Besides the copies, the sync leaves a CodeSyncDate.txt in the target folder.
        assertTrue(Files.isRegularFile(code().resolve("_" + CONFIG).resolve("CodeSyncDate.txt")));
    }

    private Path code() {
        return this.temp.resolve("pCode");
    }

    /**
     * join blocks until the job has finished, so getResult returns its final status and not null.
     */
    private static IStatus run(final Job job) throws InterruptedException {
        job.schedule();
        job.join();
        return job.getResult();
    }

    /** Writes the current execution data to a file. */
    private Path current() {
        // Always the same file, overwritten on each call.
        final Path file = this.temp.resolve("current.xml");
        EXAMExchangeFileParser.getInstance().copyExchangeFile(EFS.getLocalFileSystem().fromLocalFile(file.toFile()));
        return file;
    }

    /** The execution file's suites, groups and cases with their ids, in file order. */
    private static List<String> outline(final Path file) throws Exception {
        // The "*" wildcard returns every element in document order, nested ones included.
        final NodeList elements = parse(file).getElementsByTagName("*");
        final List<String> outline = new ArrayList<>();
        for (int i = 0; i < elements.getLength(); i++) {
            final Element element = (Element) elements.item(i);
            // Only elements whose tag starts with "test" and that have an id are kept; for
            // example, a testCase with id="a1" becomes "testCase a1", and every other attribute is
            // ignored.
            if (element.getTagName().startsWith("test") && element.hasAttribute("id")) {
                outline.add(element.getTagName() + " " + element.getAttribute("id"));
            }
        }
        return outline;
    }

    private static String codePath(final Path file) throws Exception {
        return parse(file).getElementsByTagName("codePath").item(0).getTextContent();
    }
}
