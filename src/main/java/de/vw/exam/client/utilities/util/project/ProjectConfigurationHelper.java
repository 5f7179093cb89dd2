/*
 * Reads one key from a project's properties file in two ways: get goes through the workspace
 * resource API, which needs an open project, while getWhileProjectClosed reads the file on disk
 * under the project's location. Both share load, which decodes the stream as UTF-8. Both answer
 * null, logging read failures, so callers cannot tell a missing file, a missing key and an
 * unreadable file apart.
 */
package de.vw.exam.client.utilities.util.project;

import de.vw.exam.client.utilities.util.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Reads the settings of a model project. They are kept in the file {@value #FILE_NAME} in the
 * project's root folder, a UTF-8 Java properties file, e.g.
 *
 * <pre>
 * MODELNAME=Door control
 * CODESYNCHPATH=/home/tester/pCode
 * CODESYNCHBEFORETESTRUN=true
 * </pre>
 *
 * CODESYNCHPATH is the local code path of the project's model, CODESYNCHBEFORETESTRUN ("true" or
 * "false") whether its code is synchronised before each test run, MODELNAME the model's name.
 */
public final class ProjectConfigurationHelper {

    /** The settings file in the project's root folder. */
    public static final String FILE_NAME = "project.properties"; //$NON-NLS-1$

    private ProjectConfigurationHelper() {
    }

    /**
     * @param p an open project
     * @param key a setting
     * @return its value, or null if the project has no such setting
     */
    public static String get(final IProject p, final String key) {
        // getFile only builds a handle; exists() tells whether the file is really there.
        final IFile file = p.getFile(FILE_NAME);
        if (!file.exists()) {
            return null;
        }
        // The true argument forces reading even when the workspace's view of the file is out of
        // sync with the disk. try-with-resources closes the stream whether load succeeds or
        // throws.
        try (InputStream in = file.getContents(true)) {
            return load(in).getProperty(key);
        } catch (final CoreException | IOException e) {
            Log.logger(ProjectConfigurationHelper.class).error("Could not read " + file, e); //$NON-NLS-1$
            return null;
        }
    }

    /**
     * Reads a setting from the file system, so it works for a closed project as well.
     * @param p a project, open or closed
     * @param key a setting
     * @return its value, or null if the project has no such setting
     */
    public static String getWhileProjectClosed(final IProject p, final String key) {
        // getLocation gives the project's folder in the file system, which is known even while the
        // project is closed.
        final Path file = p.getLocation().append(FILE_NAME).toPath();
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try (InputStream in = Files.newInputStream(file)) {
            return load(in).getProperty(key);
        } catch (final IOException e) {
            Log.logger(ProjectConfigurationHelper.class).error("Could not read " + file, e); //$NON-NLS-1$
            return null;
        }
    }

    private static Properties load(final InputStream in) throws IOException {
        final Properties properties = new Properties();
        // A Reader is passed so the file is read as UTF-8; Properties.load(InputStream) would read
        // it as ISO-8859-1 and garble non-ASCII values such as model names. Closing the reader
        // also closes in, which the caller's try then closes again.
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }
}
