/*
 * Describes a report attachment by file name, description and uuid. Under field access each field
 * becomes a child element, and null fields are left out. Only setters exist, so the type is filled
 * for writing.
 */
package de.vw.exam.client.report.reportfile.model.reportfile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A file attached to the report, a test case or a subtest; the file lies in the report folder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AttachmentType {

    protected String name;
    protected String description;
    protected String uuid;

    /**
     * @param value the file name in the report folder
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
     * @param value the id the test script gave the attachment
     */
    public void setUuid(final String value) {
        this.uuid = value;
    }
}
