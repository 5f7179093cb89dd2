/*
 * JAXB root bound to the examMeasurement element. Its signals name channels of a separate MDF
 * file, given by filename, instead of holding data inline. EXAMMeasureFileParser reads it with
 * readMeasurement. On saveMeasurement it gives every signal view in measureviews an id before
 * writing, so that view cursors can refer to those views.
 */
package de.vw.exam.client.report.reportfile.model.measurefile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of a measurement file: describes an MDF file copied into the report folder, its
 * signals (channels) and their views.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "examMeasurement")
public class ExamMeasurementType {

    protected String name;
    protected String description;
    protected Date time;
    protected String type;
    protected String filename;
    /**
     * Starts empty and is returned live. Element names follow the field names under field access,
     * so renaming a field changes the XML.
     */
    protected List<SignalDataType> signals = new ArrayList<>();
    protected List<MeasureViewType> measureviews = new ArrayList<>();

    /**
     * @param value the measurement name
     */
    public void setName(final String value) {
        this.name = value;
    }

    /**
     * @param value the description
     */
    public void setDescription(final String value) {
        this.description = value;
    }

    /**
     * @param value when the measurement was added
     */
    public void setTime(final Date value) {
        this.time = value;
    }

    /**
     * @param value the measurement type
     */
    public void setType(final String value) {
        this.type = value;
    }

    /**
     * @param value the MDF file name in the report folder
     */
    public void setFilename(final String value) {
        this.filename = value;
    }

    /**
     * @return the signals (live list)
     */
    public List<SignalDataType> getSignals() {
        return this.signals;
    }

    /**
     * @return the views (live list)
     */
    public List<MeasureViewType> getMeasureviews() {
        return this.measureviews;
    }
}
