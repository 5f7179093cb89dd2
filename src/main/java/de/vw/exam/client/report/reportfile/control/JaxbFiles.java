/*
 * Shared JAXB helpers for the parser singletons: they build a context, marshal a root object to a
 * file store and unmarshal one back. Every JAXBException or IOException is wrapped through failure
 * into a CoreException with error status, so callers handle a single exception type. Callers
 * create each context once and pass it in on every call, while a new marshaller or unmarshaller is
 * made per call.
 */
package de.vw.exam.client.report.reportfile.control;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Reads and writes the XML files of the report with JAXB; failures become {@link CoreException}s.
 */
final class JaxbFiles {

    /**
     * The plugin id placed in the status of every CoreException created here.
     */
    private static final String BUNDLE_ID = "de.vw.exam.client.execution.testrunner"; //$NON-NLS-1$

    private JaxbFiles() {
    }

    /**
     * Creates the context with the class loader of the model, so that the JAXB implementation
     * embedded in this bundle is found under OSGi as well.
     */
    static JAXBContext context(final Class<?>... roots) throws CoreException {
        final Thread thread = Thread.currentThread();
        final ClassLoader previous = thread.getContextClassLoader();
        // roots must hold at least one class; an empty array makes roots[0] throw
        // ArrayIndexOutOfBoundsException before any context is made.
        thread.setContextClassLoader(roots[0].getClassLoader());
        try {
            return JAXBContext.newInstance(roots);
        } catch (final JAXBException e) {
            throw failure("Cannot create the XML binding", e); //$NON-NLS-1$
        } finally {
            // Restored in finally, so the thread gets its own loader back even when creation
            // fails.
            thread.setContextClassLoader(previous);
        }
    }

    /**
     * Writes root to the store, after the header (e.g. a processing instruction) if one is given.
     * The document is built in memory first, so a failure leaves the old file intact.
     */
    static void write(final JAXBContext context, final Object root, final IFileStore store, final String header)
            throws CoreException {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            final Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8"); //$NON-NLS-1$
            if (header != null) {
                // This property belongs to the JAXB reference implementation. It places the given
                // string right after the XML declaration.
                marshaller.setProperty("com.sun.xml.bind.xmlHeaders", header); //$NON-NLS-1$
            }
            marshaller.marshal(root, buffer);
        } catch (final JAXBException e) {
            throw failure("Cannot write " + store, e); //$NON-NLS-1$
        }
        // The store is opened only after the whole document is in the buffer, so JAXB errors never
        // touch the file.
        try (OutputStream out = store.openOutputStream(EFS.NONE, null)) {
            buffer.writeTo(out);
        } catch (final IOException e) {
            throw failure("Cannot write " + store, e); //$NON-NLS-1$
        }
    }

    /**
     * Reads a document whose root element is bound to type.
     */
    static <T> T read(final JAXBContext context, final IFileStore store, final Class<T> type) throws CoreException {
        try (InputStream in = store.openInputStream(EFS.NONE, null)) {
            // Passing the expected type lets the root be read as that type even though the context
            // knows several roots. getValue removes the JAXBElement wrapper.
            return context.createUnmarshaller().unmarshal(new StreamSource(in), type).getValue();
        } catch (final JAXBException | IOException e) {
            throw failure("Cannot read " + store, e); //$NON-NLS-1$
        }
    }

    private static CoreException failure(final String message, final Exception cause) {
        return new CoreException(new Status(IStatus.ERROR, BUNDLE_ID, message, cause));
    }
}
