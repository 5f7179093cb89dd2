/*
 * Resolves where the generated Python module of a model element lies for one model configuration,
 * and reads UUID lists from text files. getVersionedPath builds the relative path from the
 * configuration and the element UUID through GeneratorCommonConventions, then checks that path
 * under the code path, so its result depends on the disk at the time of the call. Both fields are
 * fixed at construction and shared by every call.
 */
package de.vw.exam.client.common.core.debug;

import de.vw.exam.shared.common.gc.util.GeneratorCommonConventions;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the generated code of a model element in the version that one model configuration uses.
 * Each configuration keeps its code in its own folder under the code path (see
 * {@link GeneratorCommonConventions}): {@code <code path>/_<configuration>/_<element>.py}.
 */
public class VersionedPathResolver {

    private final String codepath;

    private final String configUuid;

    /**
     * @param codepath the code path
     * @param configUuid the model configuration whose code version is used
     */
    public VersionedPathResolver(final String codepath, final String configUuid) {
        this.codepath = codepath;
        this.configUuid = configUuid;
    }

    /**
     * @param uuid an element's UUID
     * @param version a version of the element, or null for the one the configuration uses; the
     *        code path holds only that one, so any other version is not found
     * @return the element's code file relative to the code path, or null if the configuration has
     *         no code for it
     */
    public String getVersionedPath(final String uuid, final String version) {
        // Any explicit version gives null before the disk is touched.
        if (version != null) {
            return null;
        }
        final String relPath = GeneratorCommonConventions.uuidToCodeFilePath(this.configUuid,
                GeneratorCommonConventions.uuidToPythonModuleName(uuid) + ".py"); //$NON-NLS-1$
        // The check uses the file under codepath, but the relative path is returned, so callers
        // join it with getCodepath() themselves; a directory of that name also gives null.
        return new File(this.codepath, relPath).isFile() ? relPath : null;
    }

    /**
     * @return the code path the versioned paths are relative to
     */
    public String getCodepath() {
        return this.codepath;
    }

    /**
     * Reads a list of UUIDs, one per line; blank lines are skipped.
     * @param f the file
     * @return the UUIDs in file order
     * @throws IOException if the file cannot be read
     */
    public static List<String> readUuidListFile(final File f) throws IOException {
        final List<String> uuids = new ArrayList<>();
        // The whole file is read at once as UTF-8; bytes that are not valid UTF-8 fail the read
        // with an IOException.
        for (final String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (!line.isBlank()) {
                // Lines are trimmed and duplicates are kept: a file holding "a", an empty line and
                // "  a " gives [a, a].
                uuids.add(line.trim());
            }
        }
        return uuids;
    }
}
