/*
 * Keeps one execution file's parsed data together with its file store and the file's modification
 * time at the last read or write, and moves them through parse, save, copy, campaign creation and
 * suite editing. Every public instance method is synchronized on the parser, and the fields change
 * only after a read or write has succeeded. The modification time lets isExchangeFileUpToDate spot
 * changes made elsewhere. The history is a list of local paths that only the singleton fills,
 * trimmed to five on each addition and persisted by saveHistory. read and write wrap the converter
 * between XML and the data model and turn its failures into CoreException.
 */
package de.vw.exam.client.execution.executionfile.control;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import javax.xml.bind.JAXBException;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

import de.vw.exam.client.execution.executionfile.adapter.ExecutionElementAdapter;
import de.vw.exam.client.execution.executionfile.adapter.IExecutionStateAdapter;
import de.vw.exam.client.execution.executionfile.extension.RepeatAnalysisSuiteType;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.common.executionfile.ExecutionFileConverter;
import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;
import de.vw.exam.shared.common.executionfile.model.FileTypeType;
import de.vw.exam.shared.common.executionfile.model.TestCampaignType;
import de.vw.exam.shared.common.executionfile.model.TestCaseType;
import de.vw.exam.shared.common.executionfile.model.TestGroupType;
import de.vw.exam.shared.common.executionfile.model.TestSuiteType;
import lombok.SneakyThrows;

/**
 * Holds the execution file the test runner works on ({@link #getInstance()}): opens, reloads,
 * saves, copies it, builds new campaigns, and tells whether the file on disk was changed by
 * someone else since it was read or written. The singleton also keeps the history of opened and
 * saved files, stored in this bundle's instance preferences (key "ExchangeFileHistory", paths
 * separated by the platform's path separator, newest first). A parser made with {@code new} only
 * reads and writes files and keeps no history.
 * <p>
 * Reading and writing failures end in a {@link CoreException}; it is thrown without being declared,
 * so callers that open the store with {@code EFS.getStore} catch it in the same place.
 */
public class EXAMExchangeFileParser {

    private static final String BUNDLE_ID = "de.vw.exam.client.execution.testrunner"; //$NON-NLS-1$

    private static final String HISTORY_KEY = "ExchangeFileHistory"; //$NON-NLS-1$

    private static final int HISTORY_SIZE = 5;

    /**
     * Used only to ask whether a suite has active test cases; the activation lives in the
     * elements, so a separate instance gives the same answers as the factory's.
     */
    private static final IExecutionStateAdapter STATE = new ExecutionElementAdapter();

    private static EXAMExchangeFileParser instance;

    private ExamExchangeDataType exchangeData;

    /** The file the data belongs to; null for data that was never saved (new from an export). */
    private IFileStore exchangeFile;

    /** Modification time of the file when it was last read or written by this parser. */
    private long lastModified;

    /**
     * True only for the singleton; a parser made with new never records paths.
     */
    private final boolean keepsHistory;

    private final List<String> history = new ArrayList<>();

    /**
     * Creates a parser that reads and writes files without keeping a history.
     */
    public EXAMExchangeFileParser() {
        this.keepsHistory = false;
    }

    private EXAMExchangeFileParser(final List<String> storedHistory) {
        this.keepsHistory = true;
        this.history.addAll(storedHistory);
    }

    /**
     * @return the parser holding the test runner's current execution file
     */
    public static synchronized EXAMExchangeFileParser getInstance() {
        // Created on first use with the history loaded from the preferences; the method is
        // synchronized so two threads cannot create two instances.
        if (instance == null) {
            instance = new EXAMExchangeFileParser(loadHistory());
        }
        return instance;
    }

    /**
     * Reads an execution file and makes it the current one. On failure the current data stays.
     *
     * @param file the file
     */
    @SneakyThrows(CoreException.class)
    public synchronized void parseExchangeFile(final IFileStore file) {
        // Read first: if it throws, the data, file, time and history stay as they were.
        this.exchangeData = read(file);
        this.exchangeFile = file;
        // Taken after reading, so isExchangeFileUpToDate compares later disk times with this one.
        this.lastModified = file.fetchInfo().getLastModified();
        addToHistory(file);
    }

    /**
     * Reads the current file again (after it was changed on disk); nothing happens for data that
     * has no file yet.
     */
    public synchronized void parseExchangeFile() {
        if (this.exchangeFile != null) {
            // Reloading also moves the file to the front of the history.
            parseExchangeFile(this.exchangeFile);
        }
    }

    /**
     * @return false if no data is loaded or the file was changed on disk since this parser read or
     *         wrote it; true otherwise (also for data without a file and for a file that is gone)
     */
    public synchronized boolean isExchangeFileUpToDate() {
        if (this.exchangeData == null) {
            return false;
        }
        if (this.exchangeFile == null) {
            return true;
        }
        final IFileInfo info = this.exchangeFile.fetchInfo();
        // Example: a file rewritten by another program has a new time and gives false, while a
        // deleted file gives true.
        return !info.exists() || info.getLastModified() == this.lastModified;
    }

    /**
     * Writes the data to the current file. Data that has no file yet (new from an export) is not
     * written: it needs "save as".
     */
    public synchronized void saveExchangeFile() {
        if (this.exchangeFile == null) {
            Log.logger(this).info("The execution data has no file yet; use Save As"); //$NON-NLS-1$
            return;
        }
        saveExchangeFile(this.exchangeFile);
    }

    /**
     * Writes the data to a file, which becomes the current file.
     *
     * @param file the file
     */
    @SneakyThrows(CoreException.class)
    public synchronized void saveExchangeFile(final IFileStore file) {
        // Written first, so a failed write leaves the current file and time unchanged.
        write(this.exchangeData, file);
        this.exchangeFile = file;
        // Taken after the write, so this parser's own save does not later count as an outside
        // change.
        this.lastModified = file.fetchInfo().getLastModified();
        addToHistory(file);
    }

    /**
     * Writes a copy of the data to a file; the current file stays.
     *
     * @param file the file
     */
    @SneakyThrows(CoreException.class)
    public synchronized void copyExchangeFile(final IFileStore file) {
        // The file, time and history stay untouched, so later saves still go to the current file.
        write(this.exchangeData, file);
    }

    /**
     * @return the current data, or null if none is loaded
     */
    public synchronized ExamExchangeDataType getExchangeData() {
        return this.exchangeData;
    }

    /**
     * Installs data that has no file yet (e.g. an exported execution structure).
     *
     * @param data the data
     */
    public synchronized void setExchangeData(final ExamExchangeDataType data) {
        this.exchangeData = data;
        this.exchangeFile = null;
        // With no file, isExchangeFileUpToDate returns true whatever this value is.
        this.lastModified = EFS.NONE;
    }

    /**
     * @return the current file's name, "" if the data has no file
     */
    public synchronized String getExchangeFileName() {
        return this.exchangeFile == null ? "" : this.exchangeFile.getName(); //$NON-NLS-1$
    }

    /**
     * @return the current file's directory, "" if the data has no file
     */
    public synchronized String getExchangeFilePath() {
        return this.exchangeFile == null ? "" : localPath(this.exchangeFile.getParent()); //$NON-NLS-1$
    }

    /**
     * Starts a new, empty campaign for the file {@code fileName}; it is not written yet.
     *
     * @param fileName the path of the campaign's file; its name without ".xml" names the campaign
     * @param description the campaign's description
     */
    public synchronized void createTestCampaign(final String fileName, final String description) {
        final File file = new File(fileName);
        // The suffix test is case-sensitive: "runs/Night.xml" names the campaign "Night", while
        // "Night.XML" keeps its suffix.
        final String name = file.getName().endsWith(".xml") //$NON-NLS-1$
                ? file.getName().substring(0, file.getName().length() - 4)
                : file.getName();
        final TestCampaignType campaign = new TestCampaignType();
        campaign.setName(name);
        campaign.setFullScopedName(name);
        campaign.setDescription(description);
        final FileTypeType fileType = new FileTypeType();
        fileType.setId("EXAM"); //$NON-NLS-1$
        fileType.setVersion("2.0"); //$NON-NLS-1$
        final ExamExchangeDataType data = new ExamExchangeDataType();
        data.setFileType(fileType);
        data.setTestCampaign(campaign);
        this.exchangeData = data;
        // The store is set now, so a later saveExchangeFile() writes there. If a file already
        // exists at that path, its time is taken, so it is not reported as changed. The path
        // reaches the history only when saved.
        this.exchangeFile = EFS.getLocalFileSystem().fromLocalFile(file);
        this.lastModified = this.exchangeFile.fetchInfo().getLastModified();
    }

    /**
     * Removes suites from the current campaign.
     *
     * @param inactiveOnly true to remove only the suites with no active test case, false to remove
     *            all
     */
    public synchronized void removeTestSuites(final boolean inactiveOnly) {
        // Requires data holding a campaign. With inactiveOnly false the condition is true for
        // every suite, so all are removed; with true, a suite stays when any of its test cases is
        // active.
        this.exchangeData.getTestCampaign().getTestSuite()
                .removeIf(suite -> !inactiveOnly || !STATE.hasActiveParts(suite));
    }

    /**
     * Adds the suites of an execution file (its single suite or all suites of its campaign) to the
     * current campaign.
     *
     * @param file the execution file
     * @throws CoreException if the file cannot be read
     */
    public synchronized void addTestSuite(final IFileStore file) throws CoreException {
        final ExamExchangeDataType data = read(file);
        // A file with a campaign contributes all its suites, read from a copy of its list; a file
        // without one contributes its single suite.
        final List<TestSuiteType> suites = data.getTestCampaign() != null
                ? new ArrayList<>(data.getTestCampaign().getTestSuite())
                : Collections.singletonList(data.getTestSuite());
        for (final TestSuiteType suite : suites) {
            addTestSuite(suite);
        }
    }

    /**
     * Appends a suite to the current campaign.
     *
     * @param suite the suite
     */
    public synchronized void addTestSuite(final TestSuiteType suite) {
        final TestCampaignType campaign = this.exchangeData.getTestCampaign();
        // Setting the parent lets getParent, selfOrAncestor and moveTestSuite find the campaign
        // the suite now belongs to.
        suite.setParent(campaign);
        campaign.getTestSuite().add(suite);
    }

    /**
     * @return "Testname" (the filters' key for the test case name) followed by the distinct
     *         attribute labels of the current data's test cases, sorted
     */
    public synchronized String[] getTestAttributes() {
        // The TreeSet drops duplicate labels and keeps them sorted.
        final TreeSet<String> labels = new TreeSet<>();
        if (this.exchangeData != null) {
            if (this.exchangeData.getTestCampaign() != null) {
                for (final TestSuiteType suite : this.exchangeData.getTestCampaign().getTestSuite()) {
                    collectLabels(suite.getTestGroup(), labels);
                }
            } else if (this.exchangeData.getTestSuite() != null) {
                collectLabels(this.exchangeData.getTestSuite().getTestGroup(), labels);
            }
        }
        // Removed from the set so that it appears once, at the front: the labels "Speed",
        // "Testname" and "ECU" give "Testname", "ECU", "Speed".
        labels.remove("Testname"); //$NON-NLS-1$
        final List<String> result = new ArrayList<>();
        result.add("Testname"); //$NON-NLS-1$
        result.addAll(labels);
        return result.toArray(new String[0]);
    }

    private static void collectLabels(final List<?> elements, final TreeSet<String> labels) {
        for (final Object element : elements) {
            // Every entry that is not a group is taken to be a test case.
            if (element instanceof TestGroupType) {
                collectLabels(((TestGroupType) element).getTestGroupOrTestCase(), labels);
            } else {
                ((TestCaseType) element).getTestAttribute().forEach(attribute -> labels.add(attribute.getLabel()));
            }
        }
    }

    /**
     * @return true if the current data is a repeat-analysis suite built from a report
     */
    public synchronized boolean isRepeatAnalysis() {
        return this.exchangeData != null && this.exchangeData.getTestSuite() instanceof RepeatAnalysisSuiteType;
    }

    /**
     * @return the recently opened or saved files, newest first
     */
    public synchronized List<String> getHistoryList() {
        // A copy, so callers cannot change the stored history.
        return new ArrayList<>(this.history);
    }

    /**
     * Stores the history in this bundle's instance preferences.
     */
    public synchronized void saveHistory() {
        final Preferences node = InstanceScope.INSTANCE.getNode(BUNDLE_ID);
        // Paths are joined with the platform's path separator, which loadHistory splits on again;
        // flush writes the node to its backing store.
        node.put(HISTORY_KEY, String.join(File.pathSeparator, this.history));
        try {
            node.flush();
        } catch (final BackingStoreException e) {
            Log.logger(this).error("Cannot store the execution file history", e); //$NON-NLS-1$
        }
    }

    private static List<String> loadHistory() {
        final List<String> stored = new ArrayList<>();
        for (final String path : InstanceScope.INSTANCE.getNode(BUNDLE_ID).get(HISTORY_KEY, "") //$NON-NLS-1$
                .split(File.pathSeparator)) {
            // Splitting an empty stored value yields one empty string, which is skipped, so a
            // fresh installation starts with an empty history.
            if (!path.isEmpty()) {
                stored.add(path);
            }
        }
        return stored;
    }

    private void addToHistory(final IFileStore file) {
        if (this.keepsHistory) {
            final String path = localPath(file);
            // Removing first keeps each path once: with history [a, b, c], opening b gives [b, a,
            // c], and a sixth distinct path pushes the oldest entry out.
            this.history.remove(path);
            this.history.add(0, path);
            while (this.history.size() > HISTORY_SIZE) {
                this.history.remove(HISTORY_SIZE);
            }
        }
    }

    private static String localPath(final IFileStore store) {
        // Goes through java.io.File, so the store's URI must be a file URI; File rejects other
        // schemes with IllegalArgumentException.
        return new File(store.toURI()).getAbsolutePath();
    }

    private static ExamExchangeDataType read(final IFileStore file) throws CoreException {
        // try-with-resources closes the stream also on failure. A CoreException from
        // openInputStream itself is not caught and passes through unchanged.
        try (InputStream in = file.openInputStream(EFS.NONE, null)) {
            return ExecutionFileConverter.convertToDataType(in);
        } catch (final IOException | JAXBException e) {
            throw new CoreException(new Status(IStatus.ERROR, BUNDLE_ID,
                    "Cannot read execution file " + file + ": " + message(e), e)); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private static void write(final ExamExchangeDataType data, final IFileStore file) throws CoreException {
        try (OutputStream out = file.openOutputStream(EFS.NONE, null)) {
            // The whole XML is built as a String first and then written as UTF-8 bytes.
            out.write(ExecutionFileConverter.convertToXML(data).getBytes(StandardCharsets.UTF_8));
        } catch (final IOException | JAXBException e) {
            throw new CoreException(new Status(IStatus.ERROR, BUNDLE_ID,
                    "Cannot write execution file " + file + ": " + message(e), e)); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * JAXB exceptions often carry their text only in the cause.
     */
    private static String message(final Exception e) {
        // Example: a JAXBException with a null message and a cause yields the cause's message;
        // otherwise the exception's own message is used, even if null.
        return e.getMessage() != null || e.getCause() == null ? e.getMessage() : e.getCause().getMessage();
    }
}
