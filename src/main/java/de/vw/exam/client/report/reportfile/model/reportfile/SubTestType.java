/*
 * Describes one subtest of a test case: name, type, time, current and initial valuation names, an
 * ordered list of label/value items and an optional attachments wrapper. JAXB binds the fields
 * directly. The item list starts empty, while the attachments wrapper stays null until
 * getAttachments is first called.
 */
package de.vw.exam.client.report.reportfile.model.reportfile;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A subtest of a test case.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SubTestType {

    protected String name;
    protected String type;
    protected XMLGregorianCalendar time;
    protected String subTestValuation;
    protected String subTestInitialValuation;
    protected List<SubTestItemType> subTestItem = new ArrayList<>();
    protected Attachments attachments;

    /**
     * @param value the subtest name
     */
    public void setName(final String value) {
        this.name = value;
    }

    /**
     * @param value the subtest type
     */
    public void setType(final String value) {
        this.type = value;
    }

    /**
     * @param value the valuation name
     */
    public void setSubTestValuation(final String value) {
        this.subTestValuation = value;
    }

    /**
     * @param value the initial valuation name
     */
    public void setSubTestInitialValuation(final String value) {
        this.subTestInitialValuation = value;
    }

    /**
     * @return the items (live list)
     */
    public List<SubTestItemType> getSubTestItem() {
        return this.subTestItem;
    }

    /**
     * @return the attachments of this subtest, created on first use
     */
    public Attachments getAttachments() {
        // Creating the wrapper only on demand keeps a subtest without attachments from gaining an
        // empty attachments element, because JAXB skips a null field; calling the getter even just
        // to read creates it.
        if (this.attachments == null) {
            this.attachments = new Attachments();
        }
        return this.attachments;
    }

    /**
     * The attachments of a subtest.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Attachments {

        protected List<AttachmentType> attachment = new ArrayList<>();

        /**
         * @return the attachments (live list)
         */
        public List<AttachmentType> getAttachment() {
            return this.attachment;
        }
    }
}
