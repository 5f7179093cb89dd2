/*
 * Drives the Execution File menu actions as a user would and checks what they leave on disk, in
 * the shared EXAMExchangeFileParser instance and in the plug-in preference store. setUp opens a
 * fresh copy of the example campaign and waits until the workbench shell is active; tearDown
 * restores the parser's data and the runtime-path preference and deletes the temporary folder.
 * Actions that block in a modal dialog are started through later, which returns a future; the test
 * thread then answers the dialog with keystrokes and only afterwards waits for the future with
 * result.
 */
package de.vw.exam.client.execution.testrunner.tests;

import static de.vw.exam.client.execution.testrunner.tests.Workbenches.EXAMPLE;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.answerNativeDialog;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.await;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.awaitWizard;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.delete;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.find;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.findAll;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.later;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.pressOkOnPreferencePage;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.pressFinish;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.result;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.ui;
import static de.vw.exam.client.execution.testrunner.tests.Workbenches.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.execution.executionfile.control.EXAMExchangeFileParser;
import de.vw.exam.client.execution.testrunner.actions.ExchangeFileHistoryContributionItem;
import de.vw.exam.client.execution.testrunner.actions.NewExchangeFileAction;
import de.vw.exam.client.execution.testrunner.actions.OpenExchangeFileAction;
import de.vw.exam.client.execution.testrunner.actions.SaveAsExchangeFileAction;
import de.vw.exam.client.execution.testrunner.api.testrun.handler.TestRunHandler;
import de.vw.exam.client.execution.testrunner.internal.Activator;
import de.vw.exam.client.execution.testrunner.wizard.TestCampaignWizardPage;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Execution File menu as a user drives it on Linux, its native dialogs answered at the
 * keyboard: Save As, New File with the question to save the open file, the recent-file labels, and
 * a runtime path added on the Paths preference page that the pRunner is handed.
 */
class ExecutionFileMenuTest {

    /**
     * Preference page id handed to pressOkOnPreferencePage to open the Paths page.
     */
    private static final String PATH_PAGE = "de.vw.exam.client.execution.testrunner.PathPreferencePage";

    private final IPreferenceStore store = Activator.getDefault().getPreferenceStore();

    /**
     * The parser singleton's data from before the test, put back in tearDown so that no test sees
     * data another test left behind.
     */
    private ExamExchangeDataType savedData;

    /**
     * Receives the copied campaign and every file the tests write; its path is also the folder
     * expected in the recent-file label and the runtime path expected on the Paths page.
     */
    private Path temp;

    private Path file;

    @BeforeEach
    void setUp() throws Exception {
        this.savedData = EXAMExchangeFileParser.getInstance().getExchangeData();
        this.temp = Files.createTempDirectory("menu");
        // The tests work on a copy, so Save As and New never touch EXAMPLE itself.
        this.file = Files.copy(EXAMPLE, this.temp.resolve("ExampleCampaign.xml"));
        ui(() -> {
            new OpenExchangeFileAction(this.file.toString(), window()).run();
            window().getShell().forceActive();
            return null;
        });
        // Polls on the UI thread until the workbench shell is the display's active shell, so the
        // dialogs the tests answer belong to this window; 10 is the bound passed to await.
        await("the active workbench window", () -> ui(() -> window().getShell() == Display.getDefault().getActiveShell()), 10);
    }

    @AfterEach
    void tearDown() throws Exception {
        EXAMExchangeFileParser.getInstance().setExchangeData(this.savedData);
        // Resets the preference that runtimePathAddedOnThePathsPageIsHandedToThePrunner changes.
        this.store.setToDefault("RuntimePathesPreference");
        delete(this.temp);
    }

    @Test
    void saveAsWritesTheFileNamedInTheDialog() throws Exception {
        // Puts the target path on the clipboard as text before the action opens its dialog; the
        // clipboard is disposed only after run returns, so the paste keystroke still finds the
        // content.
        final CompletableFuture<Object> saveAs = later(() -> {
            final Clipboard clipboard = new Clipboard(Display.getDefault());
            clipboard.setContents(new Object[] {this.temp.resolve("saved.xml").toString()},
                    new Transfer[] {TextTransfer.getInstance()});
            new SaveAsExchangeFileAction().run(null);
            clipboard.dispose();
            return null;
        });
        // the path pasted in place of the proposed name
        answerNativeDialog(FileDialog.class, SWT.CTRL | 'a', SWT.CTRL | 'v', SWT.CR);
        result(saveAs);
        // A new parser instance reads the written file from disk, so the check covers what was
        // saved and not the in-memory singleton.
        final EXAMExchangeFileParser reread = new EXAMExchangeFileParser();
        reread.parseExchangeFile(EFS.getLocalFileSystem().fromLocalFile(this.temp.resolve("saved.xml").toFile()));
        // The saved copy must still hold both test suites.
        assertEquals(2, reread.getExchangeData().getTestCampaign().getTestSuite().size());
    }

    @Test
    void newFileAsksToSaveTheOpenFileThenMakesTheCampaign() throws Exception {
        final CompletableFuture<Object> newFile = newFreshCampaign();
        // No: the open file stays as it is
        answerNativeDialog(MessageBox.class, SWT.TAB, SWT.CR);
        result(newFile);
        // "Fresh" is the campaign name typed into the wizard by newFreshCampaign.
        assertEquals("Fresh", EXAMExchangeFileParser.getInstance().getExchangeData().getTestCampaign().getName());
    }

    @Test
    void newFileKeepsDataWithoutAFileWhenItsSaveAsIsCancelled() throws Exception {
        final ExamExchangeDataType unsaved = EXAMExchangeFileParser.getInstance().getExchangeData();
        // as an export leaves it: the data has no file yet
        EXAMExchangeFileParser.getInstance().setExchangeData(unsaved);
        final CompletableFuture<Object> newFile = newFreshCampaign();
        // Yes, then Escape in the Save As dialog that asks for the missing file name
        answerNativeDialog(MessageBox.class, SWT.TAB, SWT.TAB, SWT.CR);
        answerNativeDialog(FileDialog.class, SWT.ESC);
        result(newFile);
        // Same instance afterwards: cancelling the Save As leaves the unsaved data in place
        // instead of the new campaign.
        assertSame(unsaved, EXAMExchangeFileParser.getInstance().getExchangeData());
    }

    /**
     * Starts the New action without waiting for it, fills the campaign wizard and presses Finish;
     * the returned future stays pending while the question about saving the open file is shown, so
     * each caller must answer that dialog before calling result.
     */
    private CompletableFuture<Object> newFreshCampaign() throws Exception {
        final CompletableFuture<Object> newFile = later(() -> {
            new NewExchangeFileAction(window()).run();
            return null;
        });
        final Shell wizard = awaitWizard(TestCampaignWizardPage.class);
        ui(() -> {
            // Relies on field order: the first Text field takes the folder, the second the
            // campaign name.
            final List<Text> fields = findAll(wizard, Text.class);
            fields.get(0).setText(this.temp.toString());
            fields.get(1).setText("Fresh");
            // The KeyUp notification reaches listeners that react to typing, which setText alone
            // does not trigger.
            fields.get(1).notifyListeners(SWT.KeyUp, new Event());
            pressFinish(wizard);
            return null;
        });
        return newFile;
    }

    @Test
    void recentFilesShowTheNameAndTheFolder() throws Exception {
        final String label = ui(() -> {
            // A throwaway pop-up menu gives fill a parent; finally disposes it even when reading
            // the label throws.
            final Menu menu = new Menu(window().getShell(), SWT.POP_UP);
            try {
                new ExchangeFileHistoryContributionItem(window(), "history").fill(menu, 0);
                // Item 0 is the file opened in setUp, the only entry these tests expect.
                return menu.getItem(0).getText();
            } finally {
                menu.dispose();
            }
        });
        // With a temporary folder such as /tmp/menu1, the expected label is "ExampleCampaign.xml
        // [/tmp/menu1]".
        assertEquals("ExampleCampaign.xml [" + this.temp + "]", label);
    }

    @Test
    void runtimePathAddedOnThePathsPageIsHandedToThePrunner() throws Exception {
        ui(() -> {
            pressOkOnPreferencePage(PATH_PAGE,
                    shell -> find(shell, org.eclipse.swt.widgets.List.class, l -> true).add(this.temp.toString()));
            return null;
        });
        // Only the start of the stored string is checked, since the stored value may carry more
        // after the added path.
        assertTrue(this.store.getString("RuntimePathesPreference").startsWith(this.temp.toString()));
        // The pRunner's runtime paths must consist of exactly the added folder and nothing else.
        assertEquals(List.of(this.temp.toString()), List.of(new TestRunHandler().getRuntimePaths(3, 11, 0)));
    }
}
