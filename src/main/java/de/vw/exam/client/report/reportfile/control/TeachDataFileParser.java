/*
 * Writes teach data files through JaxbFiles, using a context for TeachDataType that is created on
 * the first save and reused afterwards. saveFile synchronizes on the singleton, and that lock also
 * guards the lazy creation.
 */
package de.vw.exam.client.report.reportfile.control;

import de.vw.exam.client.report.reportfile.model.teachData.TeachDataType;

import javax.xml.bind.JAXBContext;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;

/**
 * Writes the teach data file of the XML report.
 */
public final class TeachDataFileParser {

    private static final TeachDataFileParser INSTANCE = new TeachDataFileParser();

    private JAXBContext context;

    private TeachDataFileParser() {
    }

    /**
     * @return the parser
     */
    public static TeachDataFileParser getInstance() {
        return INSTANCE;
    }

    /**
     * @param store the teach data file
     * @param teachData its content
     * @throws CoreException if the file cannot be written
     */
    public synchronized void saveFile(final IFileStore store, final TeachDataType teachData) throws CoreException {
        // A failed creation leaves the context null, so the next save tries again.
        if (this.context == null) {
            this.context = JaxbFiles.context(TeachDataType.class);
        }
        JaxbFiles.write(this.context, teachData, store, null);
    }
}
