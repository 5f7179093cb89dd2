/*
 * A FilterInputStream whose close does nothing, so code that closes the stream it was handed
 * leaves the wrapped stream open. All reads pass straight through to the wrapped stream.
 */
package de.vw.exam.client.utilities.util.util;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Passes an input stream on to a reader that closes it, while the stream itself stays open (e.g.
 * one entry of a zip stream, which must stay open for the following entries).
 */
public class UnclosableStream extends FilterInputStream {

    /**
     * @param in the stream to keep open
     */
    public UnclosableStream(final InputStream in) {
        super(in);
    }

    /**
     * Does not close the underlying stream.
     */
    @Override
    public void close() {
        // the owner of the underlying stream closes it
    }
}
