/*
 * JAXB root bound to the examMeasureData element, read and written by EXAMMeasureFileParser. Under
 * field access every field, including those without a getter, becomes a child element named after
 * the field. The signals in measureData are the XML-id targets that the signal views inside
 * measureViews refer to.
 */
package de.vw.exam.client.report.reportfile.model.measurefile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of a measure data file: signals with inline data and their views.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "examMeasureData")
public class ExamMeasureDataType {

    protected FileTypeType fileType;
    protected String name;
    protected String description;
    protected Date time;
    /**
     * Both lists start empty and their getters return them live. There are no setters, so callers
     * add to the lists directly.
     */
    protected List<SignalDataType> measureData = new ArrayList<>();
    protected List<MeasureViewType> measureViews = new ArrayList<>();

    /**
     * @param value the file type header
     */
    public void setFileType(final FileTypeType value) {
        this.fileType = value;
    }

    /**
     * @param value the file name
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
     * @param value when the file was created
     */
    public void setTime(final Date value) {
        this.time = value;
    }

    /**
     * @return the signals (live list)
     */
    public List<SignalDataType> getMeasureData() {
        return this.measureData;
    }

    /**
     * @return the views (live list)
     */
    public List<MeasureViewType> getMeasureViews() {
        return this.measureViews;
    }
}
