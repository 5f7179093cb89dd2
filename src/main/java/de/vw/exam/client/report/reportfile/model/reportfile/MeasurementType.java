/*
 * Points a test case to a measurement file by name and carries its metadata as a tree of
 * categories. The list starts empty, and callers add categories through the returned list, which
 * JAXB writes in that order.
 */
package de.vw.exam.client.report.reportfile.model.reportfile;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Reference from a test case to a measurement file in the report folder, with the
 * measurement's metadata.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MeasurementType {

    protected String filename;
    protected List<MetaDataCategory> metadata = new ArrayList<>();

    /**
     * @param value the measurement file name
     */
    public void setFilename(final String value) {
        this.filename = value;
    }

    /**
     * @return the metadata categories (live list)
     */
    public List<MetaDataCategory> getMetadata() {
        return this.metadata;
    }
}
