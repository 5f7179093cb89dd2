/*
 * Round-trips data through CompressData and ZipTools. A UTF-8 log is gzipped to a file and read
 * back, a compressed string is unpacked to a file, and plain bytes are rejected. A directory is
 * zipped together with a subdirectory and a name that does not exist, then unpacked. An archive
 * whose entry climbs out of the target must fail without writing outside it.
 */
package de.vw.exam.client.utilities.util.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Compressed log files and teach data in the report database, zipped logs, unpacked exports.
 */
class ArchiveTest {

    @Test
    void compressedFileAndStringComeBackAndNonGzipFails(@TempDir final Path dir) throws IOException {
        final Path log = dir.resolve("index.html");
        // The umlaut and the angle brackets check that the encoding and the characters survive
        // compression.
        Files.writeString(log, "Läuft <ok>", StandardCharsets.UTF_8);
        // The compressed copy is written next to the log with ".gz" appended.
        CompressData.doCompressFile(log.toString(), log + ".gz");
        try (InputStream in = Files.newInputStream(Path.of(log + ".gz"))) {
            assertEquals("Läuft <ok>", CompressData.doUncompressToString(in));
        }
        CompressData.doUncompressToFile(CompressData.doCompressString("teach"), dir.resolve("t.txt").toString());
        assertEquals("teach", Files.readString(dir.resolve("t.txt")));

        // Input that is not gzip data fails with IOException.
        assertThrows(IOException.class,
            () -> CompressData.doUncompressToString(new ByteArrayInputStream("plain".getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    void zippedLogsUnpackAndEntriesOutsideTheTargetAreRejected(@TempDir final Path dir) throws IOException {
        Files.createDirectories(dir.resolve("run/log"));
        Files.writeString(dir.resolve("run/index.html"), "index");
        Files.writeString(dir.resolve("run/log/1.html"), "case");
        final String zip = dir.resolve("logs.zip").toString();
        // Names are relative to the run directory. "log" is a directory whose content is zipped
        // with it, and "missing" does not exist, yet the call still completes.
        ZipTools.zipFiles(zip, dir.resolve("run").toString(), new String[] {"index.html", "log", "missing"});

        try (InputStream in = Files.newInputStream(Path.of(zip))) {
            ZipTools.deflateArchive(dir.resolve("out"), in, new NullProgressMonitor());
        }
        assertEquals("case", Files.readString(dir.resolve("out/log/1.html")));

        final ByteArrayOutputStream evil = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(evil)) {
            // "../" leads from the target out into its parent, the temporary directory itself.
            zos.putNextEntry(new ZipEntry("../escaped.xml"));
            zos.write(1);
        }
        assertThrows(IOException.class, () -> ZipTools.deflateArchive(dir.resolve("out"),
            new ByteArrayInputStream(evil.toByteArray()), new NullProgressMonitor()));
        // Besides the exception, nothing may have been written outside the target.
        assertFalse(Files.exists(dir.resolve("escaped.xml")));
    }
}
