/*
 * Packs and unpacks zip archives with java.util.zip. deflateArchive reads entries one after
 * another, checks that each resolves inside the target folder, and writes folders and files there.
 * zipFiles hands each named file or folder to the recursive addToZip, which writes a folder entry
 * with a trailing slash before the folder's content. createDirectory is a standalone helper that
 * prepares the parent folders of a file below a base.
 */
package de.vw.exam.client.utilities.util.util;

import de.vw.exam.client.utilities.util.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Zip archives: packing files and folders, unpacking an archive into a folder.
 */
public final class ZipTools {

    private ZipTools() {
    }

    /**
     * Creates the folders a file below a base folder needs.
     * @param base the base folder
     * @param rel the file's path relative to it
     * @return the file's path
     * @throws IOException if a folder cannot be created
     */
    public static Path createDirectory(final Path base, final Path rel) throws IOException {
        final Path file = base.resolve(rel);
        // createDirectories accepts folders that already exist, so repeated calls for files in the
        // same folder do not fail.
        Files.createDirectories(file.getParent());
        return file;
    }

    /**
     * Unpacks an archive into a folder; the stream is closed. Stops between entries when the
     * monitor is cancelled.
     * @param target the folder
     * @param in the archive
     * @param monitor the progress monitor
     * @throws IOException if the archive cannot be read, a file cannot be written, or an entry
     *         lies outside the folder
     */
    public static void deflateArchive(final Path target, final InputStream in, final IProgressMonitor monitor)
            throws IOException {
        // The base is made absolute and normalized so that the startsWith test below compares
        // paths of the same form.
        final Path base = target.toAbsolutePath().normalize();
        try (ZipInputStream zis = new ZipInputStream(in)) {
            ZipEntry entry;
            // Cancellation is checked only between entries. A cancelled unpack leaves the entries
            // already written in place and still closes the stream.
            while (!monitor.isCanceled() && (entry = zis.getNextEntry()) != null) {
                // Example: an entry "../x.txt" normalizes to a path beside base, fails startsWith
                // and aborts the whole unpack with IOException; files written before it stay.
                final Path path = base.resolve(entry.getName()).normalize();
                if (!path.startsWith(base)) {
                    throw new IOException("Archive entry is outside of the target directory: " + entry.getName()); //$NON-NLS-1$
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(path);
                } else {
                    Files.createDirectories(path.getParent());
                    // Files.copy reads only to the end of the current entry, since ZipInputStream
                    // reports end of stream there. REPLACE_EXISTING overwrites files of the same
                    // name.
                    Files.copy(zis, path, StandardCopyOption.REPLACE_EXISTING);
                }
                zis.closeEntry();
            }
        }
    }

    /**
     * Packs files and folders (with all their content) into a zip file, under their paths relative
     * to a base folder; names that do not exist are skipped. Failures are logged.
     * @param zipFile the zip file, overwritten if it exists
     * @param baseDir the base folder
     * @param files the files and folders, relative to the base folder
     */
    public static void zipFiles(final String zipFile, final String baseDir, final String[] files) {
        final File base = new File(baseDir);
        // A failure on any file aborts the remaining ones and is logged, not thrown;
        // try-with-resources closes the partly written zip, which stays on disk.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (final String name : files) {
                final File file = new File(base, name);
                if (file.exists()) {
                    // name becomes the entry name unchanged, so its separators carry into the
                    // archive.
                    addToZip(zos, file, name);
                }
            }
        } catch (final IOException e) {
            Log.logger(ZipTools.class).error("Could not write zip file " + zipFile, e); //$NON-NLS-1$
        }
    }

    private static void addToZip(final ZipOutputStream zos, final File file, final String entryName)
            throws IOException {
        if (file.isDirectory()) {
            // The trailing "/" marks the entry as a folder, which ZipEntry.isDirectory reports on
            // the reading side.
            zos.putNextEntry(new ZipEntry(entryName + "/")); //$NON-NLS-1$
            zos.closeEntry();
            // listFiles is null when the folder cannot be read, and that folder's content is then
            // skipped without a log entry.
            final File[] children = file.listFiles();
            if (children != null) {
                for (final File child : children) {
                    // Child entry names are joined with "/", so nested entries use forward slashes
                    // below the given name.
                    addToZip(zos, child, entryName + "/" + child.getName()); //$NON-NLS-1$
                }
            }
        } else {
            zos.putNextEntry(new ZipEntry(entryName));
            Files.copy(file.toPath(), zos);
            zos.closeEntry();
        }
    }
}
