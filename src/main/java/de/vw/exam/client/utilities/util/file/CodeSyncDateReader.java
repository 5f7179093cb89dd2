/*
 * Turns the code synchronisation stamp of a model configuration into a display string. It builds
 * the stamp file's path from the code path and the configuration UUID, reads the stored
 * milliseconds and formats them with TimeCalculator.
 */
package de.vw.exam.client.utilities.util.file;

import de.vw.exam.client.utilities.util.util.TimeCalculator;
import de.vw.exam.shared.common.gc.util.GeneratorCommonConventions;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

/**
 * Reads when the code of a model configuration was last synchronised. The code synchronisation
 * writes the time, in milliseconds since 1970, as the only line of the file {@link #FILE_NAME} in
 * the configuration's code folder ({@code <code path>/_<configuration>/}).
 */
public final class CodeSyncDateReader {

    /** The file holding the time of the last code synchronisation of a configuration. */
    public static final String FILE_NAME = "CodeSyncDate.txt"; //$NON-NLS-1$

    private CodeSyncDateReader() {
    }

    /**
     * @param codepath the code path
     * @param configUuid the model configuration
     * @return the time of its last code synchronisation, "yyyy-MM-dd HH:mm:ss"
     * @throws IOException if the file cannot be read
     * @throws NumberFormatException if the file holds no time
     */
    public static String readFormatted(final String codepath, final String configUuid) throws IOException {
        // The file's path below codepath is built by GeneratorCommonConventions from the UUID and
        // the file name.
        final File file = new File(codepath, GeneratorCommonConventions.uuidToCodeFilePath(configUuid, FILE_NAME));
        // Trim drops the line ending, which Long.parseLong would reject. An empty file or other
        // text throws NumberFormatException, and bytes that are not valid UTF-8 throw an
        // IOException.
        final String millis = Files.readString(file.toPath(), StandardCharsets.UTF_8).trim();
        return TimeCalculator.getTimeString(new Date(Long.parseLong(millis)));
    }
}
