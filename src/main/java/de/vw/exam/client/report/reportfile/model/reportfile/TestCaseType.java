/*
 * Models one test case of a result file. It holds identity, type, text, timing and valuation as
 * plain fields, the steps it ran as one TestRunType, and six lists for metadata, subtests, errors,
 * attachments, measure data and measurements. Every list starts empty, is filled through its live
 * getter, and is written by JAXB from the field in list order. XMLReportUtil reads the valuation
 * to count outcomes and walks the error list to pair each error with its test case.
 */
package de.vw.exam.client.report.reportfile.model.reportfile;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A test case of the result file.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TestCaseType {

    protected String name;
    protected String testCaseId;
    protected String type;
    protected String description;
    protected String comment;
    protected XMLGregorianCalendar time;
    protected String executionTime;
    /**
     * XMLReportUtil compares this by exact name with ValuationEnum constants, so only a value such
     * as PASS, spelled as the constant, is counted; null or any other text adds to no count.
     */
    protected String valuation;
    protected String initialValuation;
    /**
     * Unlike the lists, this stays null until setTestRun is called, so a test case without steps
     * writes no testRun element and getTestRun may return null.
     */
    protected TestRunType testRun;
    protected List<MetaDataCategory> metaData = new ArrayList<>();
    protected List<SubTestType> subtests = new ArrayList<>();
    protected List<ErrorType> errors = new ArrayList<>();
    protected List<AttachmentType> attachments = new ArrayList<>();
    protected List<MeasureDataType> measures = new ArrayList<>();
    protected List<MeasurementType> measurements = new ArrayList<>();

    /**
     * @return the test case name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @param value the test case name
     */
    public void setName(final String value) {
        this.name = value;
    }

    /**
     * @param value the test case id
     */
    public void setTestCaseId(final String value) {
        this.testCaseId = value;
    }

    /**
     * @param value the kind of test ("Test" or "AdminTest")
     */
    public void setType(final String value) {
        this.type = value;
    }

    /**
     * @param value the description
     */
    public void setDescription(final String value) {
        this.description = value;
    }

    /**
     * @param value the comment
     */
    public void setComment(final String value) {
        this.comment = value;
    }

    /**
     * @param value the duration "dd:HH:mm:ss"
     */
    public void setExecutionTime(final String value) {
        this.executionTime = value;
    }

    /**
     * @return the valuation name
     */
    public String getValuation() {
        return this.valuation;
    }

    /**
     * @param value the valuation name
     */
    public void setValuation(final String value) {
        this.valuation = value;
    }

    /**
     * @param value the initial valuation name
     */
    public void setInitialValuation(final String value) {
        this.initialValuation = value;
    }

    /**
     * @return the steps run
     */
    public TestRunType getTestRun() {
        return this.testRun;
    }

    /**
     * @param value the steps run
     */
    public void setTestRun(final TestRunType value) {
        this.testRun = value;
    }

    /**
     * @return the metadata categories (live list)
     */
    public List<MetaDataCategory> getMetaData() {
        return this.metaData;
    }

    /**
     * @return the subtests (live list)
     */
    public List<SubTestType> getSubtests() {
        return this.subtests;
    }

    /**
     * @return the errors (live list)
     */
    public List<ErrorType> getErrors() {
        return this.errors;
    }

    /**
     * @return the attachments (live list)
     */
    public List<AttachmentType> getAttachments() {
        return this.attachments;
    }

    /**
     * @return the measure data files (live list)
     */
    public List<MeasureDataType> getMeasures() {
        return this.measures;
    }

    /**
     * @return the measurement files (live list)
     */
    public List<MeasurementType> getMeasurements() {
        return this.measurements;
    }
}
