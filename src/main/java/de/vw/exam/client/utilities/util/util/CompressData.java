/*
 * Gzip helpers over java.util.zip in both directions: file to file, string to an in-memory stream,
 * stream to file and stream to string. Text is always encoded and decoded as UTF-8, so a string
 * compressed here comes back equal from doUncompressToString. Streams opened here are closed by
 * try-with-resources, and the two uncompress methods also close the input they are given.
 */
package de.vw.exam.client.utilities.util.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip compression of files and strings (strings as UTF-8), as stored in the report database.
 */
public final class CompressData {

    private CompressData() {
    }

    /**
     * Writes the gzip-compressed content of a file to another file.
     * @param src the file to compress
     * @param dest the compressed file, overwritten if it exists
     * @throws IOException if a file cannot be read or written
     */
    public static void doCompressFile(final String src, final String dest) throws IOException {
        // Closing the GZIPOutputStream writes the gzip trailer and closes the file; without that
        // close the file would not be complete gzip. Files.copy streams the source rather than
        // loading it whole.
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(dest))) {
            Files.copy(Paths.get(src), out);
        }
    }

    /**
     * @param s the text
     * @return a stream of the gzip-compressed UTF-8 bytes of the text
     * @throws IOException if compression fails
     */
    public static InputStream doCompressString(final String s) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream must be closed before toByteArray, because close writes the remaining
        // deflated data and the trailer into bytes. Taking the array inside the try would give
        // truncated data.
        try (OutputStream out = new GZIPOutputStream(bytes)) {
            out.write(s.getBytes(StandardCharsets.UTF_8));
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    /**
     * Uncompresses a gzip stream into a file; the stream is closed.
     * @param in the compressed data
     * @param dest the file, overwritten if it exists
     * @throws IOException if the data is not gzip or the file cannot be written
     */
    public static void doUncompressToFile(final InputStream in, final String dest) throws IOException {
        // Resources open in order, and the GZIPInputStream constructor reads the header at once,
        // so input that is not gzip fails before dest is created or truncated.
        try (InputStream gz = new GZIPInputStream(in); OutputStream out = new FileOutputStream(dest)) {
            gz.transferTo(out);
        }
    }

    /**
     * Uncompresses a gzip stream of UTF-8 text; the stream is closed.
     * @param in the compressed data
     * @return the text
     * @throws IOException if the data is not gzip
     */
    public static String doUncompressToString(final InputStream in) throws IOException {
        try (InputStream gz = new GZIPInputStream(in)) {
            // readAllBytes holds the whole uncompressed text in memory before decoding.
            return new String(gz.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
