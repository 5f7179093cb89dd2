package de.vw.exam.client.rpc.api;

import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.rpc.api.project.ModelConfiguration;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.ws1.base.ConfigurationTO;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.base.PackageTO;
import de.vw.exam.shared.ws1.base.TestCampaignTO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.browser.ReleaseConfigBrowserTO;
import de.vw.exam.shared.ws1.browser.TestSuiteBrowserTO;
import de.vw.exam.shared.ws1.types.DisplayNameTO;
import de.vw.exam.shared.ws1.types.FileTO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;

/**
 * Stand-in for the model server. It answers in-process from a model folder on this machine (named
 * by the preference {@code ModelFolder}, see {@link ExamServerRepo}) and is connected while that
 * folder exists. Nothing is cached: every request reads the folder. Layout of the model folder:
 *
 * <pre>
 * model.properties               name=&lt;model name&gt;
 *                                configuration=&lt;UUID of the current model configuration&gt;
 *                                configuration.&lt;UUID&gt;=&lt;name&gt;   (one line per model configuration)
 * code/&lt;UUID&gt;/                   the generated code of model configuration &lt;UUID&gt;; the code sync
 *                                copies it into &lt;code path&gt;/_&lt;UUID&gt;/
 * &lt;folder&gt;/element.properties    a model element: kind=package|suite|campaign|release,
 *                                uuid=&lt;UUID&gt;, name=&lt;name&gt;; a release also created=yyyy-MM-dd HH:mm
 * &lt;folder&gt;/execution.xml         the execution file of a suite, campaign or release configuration
 * </pre>
 *
 * An element belongs to the nearest element folder above its own: packages hold packages, suites
 * and campaigns; a suite holds its release configurations, each with that release's version of the
 * suite's execution file. Element ids are their UUIDs. A missing element or configuration gives an
 * {@link ExamException}, a model folder that cannot be read a {@link RemoteException}.
 */
public class ExamServer {

    private static final String MODEL_FILE = "model.properties"; //$NON-NLS-1$
    private static final String ELEMENT_FILE = "element.properties"; //$NON-NLS-1$
    private static final String EXECUTION_FILE = "execution.xml"; //$NON-NLS-1$
    private static final String CODE_FOLDER = "code"; //$NON-NLS-1$
    private static final String PACKAGE = "package"; //$NON-NLS-1$
    private static final String SUITE = "suite"; //$NON-NLS-1$
    private static final String CAMPAIGN = "campaign"; //$NON-NLS-1$
    private static final String RELEASE = "release"; //$NON-NLS-1$

    /** An element folder: its element.properties and the element folder it belongs to. */
    private record Element(String kind, String uuid, String name, String created, Path dir, Element parent) {
    }

    private final Path folder;

    /** Files made by exports and not yet fetched, by file id. */
    private final Map<Integer, byte[]> files = new ConcurrentHashMap<>();

    private final AtomicInteger lastFileId = new AtomicInteger();

    private final Modeler modeler = new Modeler();

    private final ModelCfg modelCfg = new ModelCfg();

    /**
     * @param folder the model folder
     */
    ExamServer(final Path folder) {
        this.folder = folder;
    }

    /**
     * @return whether the model folder exists
     */
    public boolean isConnected() {
        return Files.isDirectory(this.folder);
    }

    /**
     * @return the model configuration in use: the one set in {@link ModelConfiguration}, else the
     *         model's current one; null if there is none or the model cannot be read
     */
    public ConfigurationTO getCurrentConfiguration() {
        try {
            final Properties model = readModel();
            final String uuid = ModelConfiguration.getUUID() != null ? ModelConfiguration.getUUID()
                    : model.getProperty("configuration"); //$NON-NLS-1$
            return uuid == null ? null : new ConfigurationTO(uuid, model.getProperty("configuration." + uuid, uuid)); //$NON-NLS-1$
        } catch (final IOException e) {
            Log.logger(this).error("Cannot read the model in " + this.folder, e); //$NON-NLS-1$
            return null;
        }
    }

    /**
     * @return the model in the model folder
     */
    public CurrentModel getCurrentModel() {
        return new CurrentModel();
    }

    /**
     * @return the model elements' API
     */
    public Modeler modeler() {
        return this.modeler;
    }

    /**
     * @return the configurations' API
     */
    public ModelCfg modelcfg() {
        return this.modelCfg;
    }

    /**
     * Hands out a file an export made; each file can be fetched once.
     *
     * @param fileId the id the export returned
     * @return the file
     * @throws ExamException if there is no such file
     */
    public FileTO downloadFile(final int fileId) throws ExamException {
        final byte[] content = this.files.remove(fileId);
        if (content == null) {
            throw new ExamException("No file with id " + fileId + " on the model server"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return fileTO(content, "application/xml"); //$NON-NLS-1$
    }

    /**
     * The model in the model folder.
     */
    public class CurrentModel {

        /**
         * @return the model's name, or the model folder's name if the model names none
         */
        public String getModelName() {
            final String folderName = ExamServer.this.folder.getFileName().toString();
            try {
                return readModel().getProperty("name", folderName); //$NON-NLS-1$
            } catch (final IOException e) {
                Log.logger(ExamServer.this).error("Cannot read the model in " + ExamServer.this.folder, e); //$NON-NLS-1$
                return folderName;
            }
        }
    }

    /**
     * The model elements: look-up, browsing and exports of execution files.
     */
    public class Modeler {

        /**
         * Prepares the execution file of a test suite or campaign for {@link ExamServer#downloadFile(int)}.
         *
         * @param elementId the suite or campaign
         * @param configId null for the element's execution file, the UUID of one of its release
         *        configurations for that release's version, or the UUID of a model configuration
         *        (the model holds one version per model, so the element's execution file)
         * @return the id of the prepared file
         * @throws RemoteException if the model folder cannot be read
         * @throws ExamException if there is no such element or configuration
         */
        public int exportExecutionStructure(final String elementId, final String configId)
                throws RemoteException, ExamException {
            final Map<String, Element> all = readElements();
            final Element element = find(all, elementId, SUITE, CAMPAIGN);
            Element source = element;
            if (configId != null) {
                final Element release = all.get(configId);
                if (release != null && RELEASE.equals(release.kind()) && release.parent() == element) {
                    source = release;
                } else if (!readModelOrFail().containsKey("configuration." + configId)) { //$NON-NLS-1$
                    throw new ExamException("Neither a release configuration of " + element.name() //$NON-NLS-1$
                            + " nor a model configuration has the UUID " + configId); //$NON-NLS-1$
                }
            }
            final int fileId = ExamServer.this.lastFileId.incrementAndGet();
            ExamServer.this.files.put(fileId, read(source.dir().resolve(EXECUTION_FILE)));
            return fileId;
        }

        /**
         * Zips the execution files of the package's suites or campaigns, its sub-packages' ones
         * included. Each entry is the element folder's path below the package folder plus ".xml".
         *
         * @param packageId the package
         * @param kind TEST_SUITE or TEST_CAMPAIGN
         * @return the zip
         * @throws RemoteException if the model folder cannot be read
         * @throws ExamException if there is no such package or the kind is neither
         */
        public FileTO exportPackageExecutionStructure(final String packageId, final ElementKind kind)
                throws RemoteException, ExamException {
            final String wanted = kind == ElementKind.TEST_SUITE ? SUITE : kind == ElementKind.TEST_CAMPAIGN ? CAMPAIGN : null;
            if (wanted == null) {
                throw new ExamException("Only test suites or test campaigns can be exported, not " + kind); //$NON-NLS-1$
            }
            final Map<String, Element> all = readElements();
            final Path packageDir = find(all, packageId, PACKAGE).dir();
            final Map<String, Path> entries = new LinkedHashMap<>();
            for (final Element element : all.values()) {
                if (wanted.equals(element.kind()) && element.dir().startsWith(packageDir)) {
                    final String entry = packageDir.relativize(element.dir()).toString().replace('\\', '/') + ".xml"; //$NON-NLS-1$
                    entries.put(entry, element.dir().resolve(EXECUTION_FILE));
                }
            }
            return zip(entries);
        }

        /**
         * @param uuid an element's UUID
         * @return the package, test suite, test campaign or release configuration
         * @throws RemoteException if the model folder cannot be read
         * @throws ExamException if there is no such element
         */
        public Object findByUuid(final String uuid) throws RemoteException, ExamException {
            final Element element = find(readElements(), uuid, PACKAGE, SUITE, CAMPAIGN, RELEASE);
            return RELEASE.equals(element.kind()) ? toRelease(element) : toElementTO(element);
        }

        /**
         * For the model browser.
         *
         * @param parentId a package's UUID, or null for the model's top level
         * @return the packages, test suites and test campaigns in it, by folder name
         * @throws RemoteException if the model folder cannot be read
         * @throws ExamException if there is no such package
         */
        public List<ModelElementTO> getChildren(final String parentId) throws RemoteException, ExamException {
            final Map<String, Element> all = readElements();
            final Element parent = parentId == null ? null : find(all, parentId, PACKAGE);
            final List<ModelElementTO> children = new ArrayList<>();
            for (final Element element : all.values()) {
                if (element.parent() == parent && !RELEASE.equals(element.kind())) {
                    children.add(toElementTO(element));
                }
            }
            return children;
        }
    }

    /**
     * The configurations: release configurations of test suites and the generated code of model
     * configurations.
     */
    public class ModelCfg {

        /**
         * @param testSuiteId a test suite
         * @return its release configurations, newest first
         * @throws RemoteException if the model folder cannot be read
         * @throws ExamException if there is no such suite
         */
        public List<ReleaseConfigBrowserTO> getAllReleaseConfigs(final String testSuiteId)
                throws RemoteException, ExamException {
            final Map<String, Element> all = readElements();
            final Element suite = find(all, testSuiteId, SUITE);
            final List<ReleaseConfigBrowserTO> releases = new ArrayList<>();
            for (final Element element : all.values()) {
                if (RELEASE.equals(element.kind()) && element.parent() == suite) {
                    releases.add(toRelease(element));
                }
            }
            releases.sort(Comparator.comparing(ReleaseConfigBrowserTO::getCreationDate).reversed());
            return releases;
        }

        /**
         * @param max the number of configurations wanted
         * @param testSuiteId a test suite
         * @return its newest {@code max} release configurations, newest first
         * @throws RemoteException if the model folder cannot be read
         * @throws ExamException if there is no such suite
         */
        public Collection<ReleaseConfigBrowserTO> getLatestReleaseConfigs(final int max, final String testSuiteId)
                throws RemoteException, ExamException {
            final List<ReleaseConfigBrowserTO> all = getAllReleaseConfigs(testSuiteId);
            return new ArrayList<>(all.subList(0, Math.max(0, Math.min(max, all.size()))));
        }

        /**
         * Zips the generated code of a model configuration that changed since a given time, each
         * entry by its path in the configuration's code.
         *
         * @param configUuid the model configuration
         * @param modifiedSince epoch milliseconds; 0 for all files
         * @return the zip
         * @throws RemoteException if the model folder cannot be read
         * @throws ExamException if the model has no code for that configuration
         */
        public FileTO exportGeneratedCode(final String configUuid, final long modifiedSince)
                throws RemoteException, ExamException {
            if (!isConnected()) {
                throw notConnected();
            }
            final Path codeDir = ExamServer.this.folder.resolve(CODE_FOLDER).resolve(configUuid);
            if (!Files.isDirectory(codeDir)) {
                throw new ExamException("The model has no generated code for the model configuration " + configUuid); //$NON-NLS-1$
            }
            try (Stream<Path> paths = Files.walk(codeDir)) {
                final Map<String, Path> entries = new LinkedHashMap<>();
                for (final Path file : paths.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                    if (Files.getLastModifiedTime(file).toMillis() >= modifiedSince) {
                        entries.put(codeDir.relativize(file).toString().replace('\\', '/'), file);
                    }
                }
                return zip(entries);
            } catch (final IOException e) {
                throw new RemoteException("Cannot read the generated code in " + codeDir, e); //$NON-NLS-1$
            }
        }
    }

    private Properties readModel() throws IOException {
        final Path file = this.folder.resolve(MODEL_FILE);
        return Files.isRegularFile(file) ? load(file) : new Properties();
    }

    private Properties readModelOrFail() throws RemoteException {
        try {
            return readModel();
        } catch (final IOException e) {
            throw new RemoteException("Cannot read the model in " + this.folder, e); //$NON-NLS-1$
        }
    }

    /** All element folders by UUID, in path order, so that an element comes after its parent. */
    private Map<String, Element> readElements() throws RemoteException, ExamException {
        if (!isConnected()) {
            throw notConnected();
        }
        try (Stream<Path> paths = Files.walk(this.folder)) {
            final List<Path> dirs = paths.filter(p -> p.getFileName().toString().equals(ELEMENT_FILE))
                    .map(Path::getParent).sorted().collect(Collectors.toList());
            final Map<Path, Element> byDir = new HashMap<>();
            final Map<String, Element> byUuid = new LinkedHashMap<>();
            for (final Path dir : dirs) {
                final Properties p = load(dir.resolve(ELEMENT_FILE));
                Element parent = null;
                for (Path up = dir.getParent(); parent == null && up != null && up.startsWith(this.folder); up = up.getParent()) {
                    parent = byDir.get(up);
                }
                final Element element = new Element(p.getProperty("kind"), p.getProperty("uuid"), //$NON-NLS-1$ //$NON-NLS-2$
                        p.getProperty("name"), p.getProperty("created"), dir, parent); //$NON-NLS-1$ //$NON-NLS-2$
                byDir.put(dir, element);
                byUuid.put(element.uuid(), element);
            }
            return byUuid;
        } catch (final IOException e) {
            throw new RemoteException("Cannot read the model folder " + this.folder, e); //$NON-NLS-1$
        }
    }

    private ExamException notConnected() {
        return new ExamException("The model server is not connected: the model folder " + this.folder + " does not exist"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static Element find(final Map<String, Element> all, final String uuid, final String... kinds)
            throws ExamException {
        final Element element = all.get(uuid);
        if (element == null || !List.of(kinds).contains(element.kind())) {
            throw new ExamException("The model has no " + String.join(" or ", kinds) + " with the UUID " + uuid); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        return element;
    }

    private static ModelElementTO toElementTO(final Element element) {
        final ModelElementTO to;
        if (SUITE.equals(element.kind())) {
            final TestSuiteBrowserTO suite = new TestSuiteBrowserTO();
            suite.setFullname(new DisplayNameTO(fullName(element)));
            to = suite;
        } else if (CAMPAIGN.equals(element.kind())) {
            to = new TestCampaignTO();
        } else {
            to = new PackageTO();
        }
        to.setId(element.uuid());
        to.setName(new DisplayNameTO(element.name()));
        return to;
    }

    private static String fullName(final Element element) {
        return element.parent() == null ? element.name() : fullName(element.parent()) + "." + element.name(); //$NON-NLS-1$
    }

    private static ReleaseConfigBrowserTO toRelease(final Element element) throws RemoteException {
        try {
            final long created = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(Objects.toString(element.created())).getTime(); //$NON-NLS-1$
            return new ReleaseConfigBrowserTO(element.uuid(), element.name(), created);
        } catch (final ParseException e) {
            throw new RemoteException("Release configuration " + element.name() + ": created is not yyyy-MM-dd HH:mm", e); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private static Properties load(final Path file) throws IOException {
        final Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }

    private static byte[] read(final Path file) throws RemoteException {
        try {
            return Files.readAllBytes(file);
        } catch (final IOException e) {
            throw new RemoteException("Cannot read " + file, e); //$NON-NLS-1$
        }
    }

    private static FileTO zip(final Map<String, Path> entries) throws RemoteException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (final Map.Entry<String, Path> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                Files.copy(entry.getValue(), zip);
                zip.closeEntry();
            }
        } catch (final IOException e) {
            throw new RemoteException("Cannot zip " + entries.values(), e); //$NON-NLS-1$
        }
        return fileTO(bytes.toByteArray(), "application/zip"); //$NON-NLS-1$
    }

    private static FileTO fileTO(final byte[] content, final String contentType) {
        return new FileTO(new DataHandler(new DataSource() {
            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream(content);
            }

            @Override
            public OutputStream getOutputStream() throws IOException {
                throw new IOException("A file from the model server is read-only"); //$NON-NLS-1$
            }

            @Override
            public String getContentType() {
                return contentType;
            }

            @Override
            public String getName() {
                return ""; //$NON-NLS-1$
            }
        }));
    }
}
