/*
 * Loads and stores the two measure file kinds of the report through one shared instance. Reads and
 * writes go through JaxbFiles with a single context, built lazily, that covers both
 * ExamMeasureDataType and ExamMeasurementType, so either root can be read or written with it. A
 * measure data file that has been read is kept in a field until the next parseMeasureFile call
 * replaces it. Measurement files are returned directly and never kept. Every public method
 * synchronizes on the instance, and that lock also guards the lazily created context.
 */
package de.vw.exam.client.report.reportfile.control;

import de.vw.exam.client.report.reportfile.model.measurefile.ExamMeasureDataType;
import de.vw.exam.client.report.reportfile.model.measurefile.ExamMeasurementType;
import de.vw.exam.client.report.reportfile.model.measurefile.MeasureViewType;
import de.vw.exam.client.report.reportfile.model.measurefile.SignalDataType;
import de.vw.exam.client.report.reportfile.model.measurefile.SignalSystemType;
import de.vw.exam.client.report.reportfile.model.measurefile.SignalViewType;

import javax.xml.bind.JAXBContext;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;

/**
 * Reads and writes the measure data files and measurement files of the XML report.
 */
public final class EXAMMeasureFileParser {

    /**
     * Created eagerly, and the constructor is private, so every caller shares this object, its
     * cached context and its measure data.
     */
    private static final EXAMMeasureFileParser INSTANCE = new EXAMMeasureFileParser();

    private JAXBContext context;
    /**
     * The result of the last parseMeasureFile call, null until the first successful one. A read
     * that throws leaves the previous value, because the assignment runs only after JaxbFiles.read
     * returns.
     */
    private ExamMeasureDataType measureData;

    private EXAMMeasureFileParser() {
    }

    /**
     * @return the parser
     */
    public static EXAMMeasureFileParser getInstance() {
        return INSTANCE;
    }

    /**
     * Reads a measure data file; {@link #getMeasureData()} returns it afterwards.
     *
     * @param store the measure data file
     * @throws CoreException if the file cannot be read
     */
    public synchronized void parseMeasureFile(final IFileStore store) throws CoreException {
        this.measureData = JaxbFiles.read(context(), store, ExamMeasureDataType.class);
    }

    /**
     * @return the measure data file read last
     */
    public synchronized ExamMeasureDataType getMeasureData() {
        return this.measureData;
    }

    /**
     * @param store a measurement file
     * @return its content
     * @throws CoreException if the file cannot be read
     */
    public synchronized ExamMeasurementType readMeasurement(final IFileStore store) throws CoreException {
        return JaxbFiles.read(context(), store, ExamMeasurementType.class);
    }

    /**
     * @param store the measure data file
     * @param data its content
     * @throws CoreException if the file cannot be written
     */
    public synchronized void saveMeasureFile(final IFileStore store, final ExamMeasureDataType data)
            throws CoreException {
        JaxbFiles.write(context(), data, store, null);
    }

    /**
     * @param measurement the content of the measurement file
     * @param store the measurement file
     * @throws CoreException if the file cannot be written
     */
    public synchronized void saveMeasurement(final ExamMeasurementType measurement, final IFileStore store)
            throws CoreException {
        // Signal views of a measurement are created without an id, but a cursor refers to its
        // signal view by id: they get the id scheme of the measure data files.
        for (final MeasureViewType view : measurement.getMeasureviews()) {
            for (final SignalSystemType system : view.getSystems()) {
                for (final SignalViewType signalView : system.getSignalViews()) {
                    // Each view id is "view" followed by the id of its signal, so signal id "sig1"
                    // gives "viewsig1". Any id a view already had is overwritten on every save.
                    // The cast assumes the referenced signal is a SignalDataType.
                    signalView.setId("view" + ((SignalDataType) signalView.getSignal()).getId()); //$NON-NLS-1$
                }
            }
        }
        // The cursors refer to signal views through @XmlIDREF fields, which are written as the id
        // of the referenced view. That is why the ids are assigned before marshalling.
        JaxbFiles.write(context(), measurement, store, null);
    }

    /**
     * Builds the context on first use, covering both roots. Callers already hold the instance
     * lock, so it is created only once. If creation throws, the field stays null and the next call
     * tries again.
     */
    private JAXBContext context() throws CoreException {
        if (this.context == null) {
            this.context = JaxbFiles.context(ExamMeasureDataType.class, ExamMeasurementType.class);
        }
        return this.context;
    }
}
