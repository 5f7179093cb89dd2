/*
 * Tests the exchange-file parser singleton on a copy of the example file in a temp folder,
 * covering parsing, history, the code path rule and saving. It also checks the adapters the
 * platform adapter manager returns for the parsed model objects. setUp saves the singleton's data
 * and the ExchangeFileHistory preference, and tearDown restores both and removes Codepath, because
 * the tests change shared state of the running plug-in.
 */
package de.vw.exam.client.execution.testrunner.tests;

import static de.vw.exam.client.execution.testrunner.tests.Workbenches.EXAMPLE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.service.prefs.Preferences;

import de.vw.exam.client.execution.executionfile.adapter.IExchangeFileAdapter;
import de.vw.exam.client.execution.executionfile.adapter.IExecutionStateAdapter;
import de.vw.exam.client.execution.executionfile.adapter.ITestSuiteAdapter;
import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.executionfile.extension.AnalysisType;
import de.vw.exam.client.execution.executionfile.preferences.CodepathProvider;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.executionfile.model.TestGroupType;

/**
 * The example execution file opened and saved through the parser singleton (JAXB inside the
 * bundle, EFS, history in the preferences, code path), and the adapters the plug-in asks the
 * platform's adapter manager for (plugin.xml registration).
 */
class ExecutionFileTest {

    /**
     * Instance-scope node of the testrunner plug-in, holding the ExchangeFileHistory and Codepath
     * keys that the tests read and write.
     */
    private final Preferences prefs = InstanceScope.INSTANCE.getNode("de.vw.exam.client.execution.testrunner");

    private Path temp;

    private ExamExchangeDataType previous;

    private String previousHistory;

    @BeforeEach
    void setUp() throws Exception {
        this.temp = Files.createTempDirectory("executionfile");
        this.previous = EXAMExchangeFileParser.getInstance().getExchangeData();
        // Null when the key is unset; tearDown then removes the key instead of writing a value
        // back.
        this.previousHistory = this.prefs.get("ExchangeFileHistory", null);
    }

    @AfterEach
    void tearDown() throws Exception {
        EXAMExchangeFileParser.getInstance().setExchangeData(this.previous);
        if (this.previousHistory == null) {
            this.prefs.remove("ExchangeFileHistory");
        } else {
            this.prefs.put("ExchangeFileHistory", this.previousHistory);
        }
        this.prefs.remove("Codepath");
        // Removes the copied files first, since Files.delete only deletes an empty directory.
        for (final File file : this.temp.toFile().listFiles()) {
            file.delete();
        }
        Files.delete(this.temp);
    }

    @Test
    void exampleOpensAndSavesThroughTheParser() throws Exception {
        final Path file = Files.copy(EXAMPLE, this.temp.resolve("ExampleCampaign.xml"));
        final EXAMExchangeFileParser parser = EXAMExchangeFileParser.getInstance();
        parser.parseExchangeFile(EFS.getStore(file.toUri()));
        final ExamExchangeDataType data = parser.getExchangeData();
        assertEquals(2, data.getTestCampaign().getTestSuite().size());
        // Parsing puts the opened file at the head of the history list.
        assertEquals(file.toString(), parser.getHistoryList().get(0));

        // getCodepath first returns the preference value. After setCodePath on the data it returns
        // temp/pCode instead, so the file's own code path takes precedence over the preference.
        this.prefs.put("Codepath", this.temp.toString());
        assertEquals(this.temp.toString(), CodepathProvider.getCodepath());
        data.setCodePath(this.temp.resolve("pCode").toString());
        assertEquals(this.temp.resolve("pCode").toString(), CodepathProvider.getCodepath());

        parser.saveExchangeFile();
        // After saving, the parser reports the file as up to date. Re-reading with a new parser
        // shows that the code path and the second suite, Wipers, were written.
        assertTrue(parser.isExchangeFileUpToDate());
        final EXAMExchangeFileParser reread = new EXAMExchangeFileParser();
        reread.parseExchangeFile(EFS.getStore(file.toUri()));
        assertEquals(this.temp.resolve("pCode").toString(), reread.getExchangeData().getCodePath());
        assertEquals("Wipers", reread.getExchangeData().getTestCampaign().getTestSuite().get(1).getName());
        // saveHistory writes the list into the preference with the most recent file first.
        parser.saveHistory();
        assertTrue(this.prefs.get("ExchangeFileHistory", "").startsWith(file.toString()));
    }

    @Test
    void adaptersAreRegisteredWithThePlatform() throws Exception {
        final IAdapterManager manager = Platform.getAdapterManager();
        final EXAMExchangeFileParser parser = EXAMExchangeFileParser.getInstance();
        parser.parseExchangeFile(EFS.getStore(Files.copy(EXAMPLE, this.temp.resolve("Example.xml")).toUri()));
        final ExamExchangeDataType data = parser.getExchangeData();

        // The workbench adapter of the root data lists the test campaign as its first child.
        final Object[] roots = manager.getAdapter(data, IWorkbenchAdapter.class).getChildren(data);
        assertEquals(data.getTestCampaign(), roots[0]);
        assertInstanceOf(ITestSuiteAdapter.class,
                manager.getAdapter(data.getTestCampaign().getTestSuite().get(0), IWorkbenchAdapter.class));
        assertNotNull(manager.getAdapter(data.getTestCampaign(), IExchangeFileAdapter.class));
        // New, empty model objects are enough here, because the adapter manager looks adapters up
        // by the object's type.
        assertNotNull(manager.getAdapter(new TestGroupType(), IExecutionStateAdapter.class));
        assertNotNull(manager.getAdapter(new TestCaseType(), IExecutionStateAdapter.class));
        assertNotNull(manager.getAdapter(new AnalysisType(), IExchangeFileAdapter.class));
    }
}
