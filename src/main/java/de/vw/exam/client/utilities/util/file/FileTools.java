/*
 * Collects static file helpers: copying, recursive deletion, finding a free file name, reading
 * UTF-8 text and writing bytes with logged failures. It also creates and finds entries in the
 * folder named by java.io.tmpdir. The temp helpers all go through getSystemTempDir, so they
 * resolve names against the same folder.
 */
package de.vw.exam.client.utilities.util.file;

import de.vw.exam.client.utilities.util.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers, including the entries this process keeps in the system temp folder.
 */
public final class FileTools {

    private FileTools() {
    }

    /**
     * Copies a file, replacing the target.
     * @param from the file
     * @param to the copy
     * @throws IOException if the copy fails
     */
    public static void copy(final File from, final File to) throws IOException {
        // REPLACE_EXISTING overwrites an existing target file instead of failing with
        // FileAlreadyExistsException.
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Creates a folder in the system temp folder, if it does not exist.
     * @param name its name
     */
    public static void createSystemTempEntry(final String name) {
        // mkdirs also creates missing parents in the name, e.g. "exam/reports". Nothing is
        // reported if the folder already exists or cannot be made.
        new File(getSystemTempDir(), name).mkdirs();
    }

    /**
     * @param name the name of an entry in the system temp folder
     * @return the entry, or null if it does not exist
     */
    public static File getSystemTempEntry(final String name) {
        final File entry = new File(getSystemTempDir(), name);
        return entry.exists() ? entry : null;
    }

    /**
     * @return the system temp folder
     */
    public static String getSystemTempDir() {
        return System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
    }

    /**
     * Deletes a folder with all its content.
     * @param dir the folder
     * @return true if it is gone
     */
    public static boolean deleteDirectory(final File dir) {
        deleteFilesInDirectory(dir);
        // True when the delete worked or the folder was never there. For a path that does not
        // exist, delete gives false and exists gives false, so the result is true.
        return dir.delete() || !dir.exists();
    }

    /**
     * Deletes the content of a folder (files and subfolders) and keeps the folder.
     * @param dir the folder; nothing happens if it does not exist
     */
    public static void deleteFilesInDirectory(final File dir) {
        final File[] children = dir.listFiles();
        // listFiles returns null for a path that is not a folder or cannot be read, which ends the
        // call without error.
        if (children == null) {
            return;
        }
        for (final File child : children) {
            if (child.isDirectory()) {
                // Recursion through deleteDirectory empties subfolders before removing them.
                // Failed deletions of single files are not reported.
                deleteDirectory(child);
            } else {
                child.delete();
            }
        }
    }

    /**
     * @param dir a folder
     * @param name a file name
     * @return the name, or if a file of that name exists in the folder, the first free name
     *         "base_1.ext", "base_2.ext", ...
     */
    public static String getUniqueFilename(final String dir, final String name) {
        final int dot = name.lastIndexOf('.');
        // Only a dot after the first character splits off an extension. "report.pdf" becomes
        // report + .pdf, "archive.tar.gz" becomes archive.tar + .gz, and ".project" keeps no
        // extension.
        final String base = dot > 0 ? name.substring(0, dot) : name;
        final String ext = dot > 0 ? name.substring(dot) : ""; //$NON-NLS-1$
        String candidate = name;
        // Example: with report.pdf and report_1.pdf present, the loop tries report_1.pdf and then
        // returns report_2.pdf. The name is only free at the time of the check.
        for (int i = 1; new File(dir, candidate).exists(); i++) {
            candidate = base + "_" + i + ext; //$NON-NLS-1$
        }
        return candidate;
    }

    /**
     * @param path a UTF-8 text file
     * @return its content
     * @throws IOException if it cannot be read
     */
    public static String readTextFile(final String path) throws IOException {
        return Files.readString(new File(path).toPath(), StandardCharsets.UTF_8);
    }

    /**
     * Writes bytes to a file; a failure is logged.
     * @param f the file
     * @param data the bytes
     * @param append true to append, false to replace the content
     * @param log where a failure is logged
     */
    public static void writeByteArrayInFile(final File f, final byte[] data, final boolean append, final Logger log) {
        try (OutputStream out = new FileOutputStream(f, append)) {
            out.write(data);
        } catch (final IOException e) {
            // Failures are logged, not thrown, so callers cannot tell whether the write succeeded;
            // log must not be null.
            log.error("Could not write file " + f, e); //$NON-NLS-1$
        }
    }
}
