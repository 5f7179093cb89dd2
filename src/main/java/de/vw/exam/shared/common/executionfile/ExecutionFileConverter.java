/*
 * Converts between execution-file XML and the ExamExchangeDataType object tree through a single,
 * lazily created JAXB context. Both public methods obtain that context from the synchronized
 * getContext: the first call of either method builds it, and later calls reuse it. Each call
 * creates its own unmarshaller or marshaller in a local variable, so these are never shared
 * between calls.
 */
package de.vw.exam.shared.common.executionfile;

import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import de.vw.exam.shared.common.executionfile.model.ExamExchangeDataType;

/**
 * Reads and writes execution files: XML bound to {@link ExamExchangeDataType} with JAXB. Reading
 * links every element to its parent ({@code getParent()}).
 */
public final class ExecutionFileConverter {

    /** Created once; JAXB contexts are thread safe. */
    private static JAXBContext context;

    private ExecutionFileConverter() {
    }

    /**
     * Reads an execution file.
     *
     * @param in the XML; not closed
     * @return the file's content
     * @throws JAXBException if the stream is not a readable execution file
     */
    public static ExamExchangeDataType convertToDataType(final InputStream in) throws JAXBException {
        // The context is built from ExamExchangeDataType as its root class, and that is the type
        // the result is cast to.
        return (ExamExchangeDataType) getContext().createUnmarshaller().unmarshal(in);
    }

    /**
     * Writes an execution file.
     *
     * @param data the content
     * @return the XML document (UTF-8 declared)
     * @throws JAXBException if the content cannot be written
     */
    public static String convertToXML(final ExamExchangeDataType data) throws JAXBException {
        // A new marshaller is created for every call, because JAXB marshallers, unlike the
        // context, are not thread safe.
        final Marshaller marshaller = getContext().createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        // This only sets the encoding named in the XML declaration. The StringWriter holds
        // characters, so the caller must encode the returned string as UTF-8 for the declaration
        // to hold.
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8"); //$NON-NLS-1$
        final StringWriter writer = new StringWriter();
        marshaller.marshal(data, writer);
        return writer.toString();
    }

    /**
     * The context is created with the model's class loader as context class loader, so that the
     * JAXB implementation embedded in this bundle is found under OSGi as well.
     */
    private static synchronized JAXBContext getContext() throws JAXBException {
        // The check runs under the method's lock, so only one thread ever creates the context.
        if (context == null) {
            final Thread thread = Thread.currentThread();
            final ClassLoader previous = thread.getContextClassLoader();
            thread.setContextClassLoader(ExamExchangeDataType.class.getClassLoader());
            try {
                context = JAXBContext.newInstance(ExamExchangeDataType.class);
            } finally {
                // This runs in finally, so the calling thread gets its own loader back even when
                // creating the context fails.
                thread.setContextClassLoader(previous);
            }
        }
        return context;
    }
}
