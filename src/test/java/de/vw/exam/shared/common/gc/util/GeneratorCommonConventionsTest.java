/*
 * Checks the naming conventions shared by the test runner and the generated code. A test case's
 * UUID becomes a Python module name that converts back to the same UUID. A configuration's code
 * lies in a folder named "_" plus its UUID, where VersionedPathResolver finds a case's module file
 * and where uuidToCodeFilePath places other files.
 */
package de.vw.exam.shared.common.gc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.common.core.debug.VersionedPathResolver;
import de.vw.exam.client.execution.testrunner.api.testrun.data.TestCaseData;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The module name TestCaseData hands to the pRunner (nextTestCase) and where the code of that
 * module lies for a configuration (SystemConfigUtil, the pRunner).
 */
class GeneratorCommonConventionsTest {

    private static final String CASE = "0a1b2c3d4e5f60718293a4b5c6d7e8f9";

    private static final String CONFIG = "9f8e7d6c5b4a39281706f5e4d3c2b1a0";

    @Test
    @SuppressWarnings("deprecation")
    void moduleNameOfATestCaseIsAPythonIdentifierAndInvertible() {
        final TestCaseType tc = new TestCaseType();
        tc.setId(CASE);
        tc.setRuns("1");
        tc.setRetry("0");
        final String module = new TestCaseData(tc, true).getModuleName();

        // CASE starts with a digit, so using the UUID unchanged as the module name would fail this
        // check.
        assertTrue(module.matches("[A-Za-z_][A-Za-z0-9_]*"), module);
        assertEquals(CASE, GeneratorCommonConventions.pythonModuleNameToUuid(module));
    }

    @Test
    void resolverFindsTheModuleFileOfTheConfigurationOnly(@TempDir final Path codepath) throws IOException {
        final Path file = codepath.resolve("_" + CONFIG).resolve(GeneratorCommonConventions.uuidToPythonModuleName(CASE) + ".py");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "#&&&Case\n");

        // The resolver answers with the module file's path relative to the code path, so it is
        // resolved against codepath before comparing.
        final String rel = new VersionedPathResolver(codepath.toString(), CONFIG).getVersionedPath(CASE, null);
        assertEquals(file.toFile(), new File(codepath.toFile(), rel));
        // With CASE taken as the configuration there is no _CASE folder, so the same case is not
        // found and the result is null.
        assertNull(new VersionedPathResolver(codepath.toString(), CASE).getVersionedPath(CASE, null));
        // A plain file name given with a configuration's UUID lands in the same _CONFIG folder as
        // the module file.
        assertEquals(new File(file.getParent().toFile(), "SystemConfigurationList.txt"),
            new File(codepath.toFile(), GeneratorCommonConventions.uuidToCodeFilePath(CONFIG, "SystemConfigurationList.txt")));
    }
}
