/*
 * JAXB root bound to examResultData, the top of a result file that EXAMReportFileParser writes and
 * rewrites as a run goes on. It holds run-wide headers, the metadata, statistic, model message,
 * attachment and teach data sections, and resultData, under which the groups of the run hang.
 * Lists start empty and are filled through their live getters. The single-object sections stay
 * null, and are therefore left out of the XML, until set. starttime has no setter here;
 * ExamResultDataTypeEx sets it from a Date.
 */
package de.vw.exam.client.report.reportfile.model.reportfile;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Root of a result file: the report of one test suite run.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "examResultData")
public class ExamResultDataType {

    protected FileTypeType fileType;
    protected String description;
    protected String uuid;
    protected String uuidSourceVersion;
    /**
     * A primitive int, so unlike the wrapper fields it is always written, as 0 when never set.
     */
    protected int version;
    /**
     * A Boolean wrapper, so a null value leaves the element out.
     */
    protected Boolean isCollection;
    protected String testsuite;
    protected XMLGregorianCalendar starttime;
    protected List<MetaDataCategory> metaData = new ArrayList<>();
    protected List<StatisticDataItemType> statisticData = new ArrayList<>();
    /**
     * Null until the first model message. Code that adds one must first create this container and
     * set it.
     */
    protected ModelMessagesType modelMessages;
    protected List<AttachmentType> attachments = new ArrayList<>();
    /**
     * Null when the run has no teach data, which leaves the element out.
     */
    protected TeachDataType teachData;
    /**
     * EXAMReportFileParser marshals whatever is here at each save, so groups added under it appear
     * in the file on the next save.
     */
    protected ResultType resultData;

    /**
     * @param value the file type header
     */
    public void setFileType(final FileTypeType value) {
        this.fileType = value;
    }

    /**
     * @param value the description
     */
    public void setDescription(final String value) {
        this.description = value;
    }

    /**
     * @param value the report id
     */
    public void setUuid(final String value) {
        this.uuid = value;
    }

    /**
     * @param value the id of the source version
     */
    public void setUuidSourceVersion(final String value) {
        this.uuidSourceVersion = value;
    }

    /**
     * @param value the report version
     */
    public void setVersion(final int value) {
        this.version = value;
    }

    /**
     * @param value whether the report collects other reports
     */
    public void setIsCollection(final Boolean value) {
        this.isCollection = value;
    }

    /**
     * @return the id of the test suite in the execution file
     */
    public String getTestsuite() {
        return this.testsuite;
    }

    /**
     * @param value the id of the test suite in the execution file
     */
    public void setTestsuite(final String value) {
        this.testsuite = value;
    }

    /**
     * @return the start of the run
     */
    public XMLGregorianCalendar getStarttime() {
        return this.starttime;
    }

    /**
     * @return the metadata categories (live list)
     */
    public List<MetaDataCategory> getMetaData() {
        return this.metaData;
    }

    /**
     * @return the statistic data (live list)
     */
    public List<StatisticDataItemType> getStatisticData() {
        return this.statisticData;
    }

    /**
     * @return the model messages, null until the first one
     */
    public ModelMessagesType getModelMessages() {
        return this.modelMessages;
    }

    /**
     * @param value the model messages, null until the first one
     */
    public void setModelMessages(final ModelMessagesType value) {
        this.modelMessages = value;
    }

    /**
     * @return the attachments of the report (live list)
     */
    public List<AttachmentType> getAttachments() {
        return this.attachments;
    }

    /**
     * @param value the reference to the teach data file, null without teach data
     */
    public void setTeachData(final TeachDataType value) {
        this.teachData = value;
    }

    /**
     * @return the groups of the run
     */
    public ResultType getResultData() {
        return this.resultData;
    }

    /**
     * @param value the groups of the run
     */
    public void setResultData(final ResultType value) {
        this.resultData = value;
    }
}
