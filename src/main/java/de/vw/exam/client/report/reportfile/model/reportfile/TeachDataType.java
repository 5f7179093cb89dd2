/*
 * Holds only the file name of the run's teach data file; unlike the teachData package's class of
 * the same name, it carries no teach items itself.
 */
package de.vw.exam.client.report.reportfile.model.reportfile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Reference from a result file to the teach data file of the run.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TeachDataType {

    protected String filename;

    /**
     * @param value the teach data file name in the report folder
     */
    public void setFilename(final String value) {
        this.filename = value;
    }
}
