/*
 * Models one group of a result file: identity, timing and valuation as plain fields, plus a single
 * ordered list that mixes nested groups and test cases. JAXB binds the fields directly.
 * XMLReportUtil walks the mixed list recursively to reach every test case, and reads the time and
 * execution time of top-level groups to work out the report's duration.
 */
package de.vw.exam.client.report.reportfile.model.reportfile;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A test group of the result file; holds groups and test cases in run order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class GrpType {

    protected String id;
    protected String name;
    protected String description;
    /**
     * Stays null until read from a file; getReportDuration skips a group whose time is null.
     */
    protected XMLGregorianCalendar time;
    protected String executionTime;
    protected String valuation;
    protected String initialValuation;
    /**
     * Each entry is written as a grp element when it is a GrpType and as a testCase element when
     * it is a TestCaseType, in list order, so children must be added in the order they ran and
     * readers must check each entry's type.
     */
    @XmlElements({@XmlElement(name = "grp", type = GrpType.class),
        @XmlElement(name = "testCase", type = TestCaseType.class)})
    protected List<Object> grpOrTestCaseOrTestCaseStub = new ArrayList<>();

    /**
     * @param value the group id of the execution file
     */
    public void setId(final String value) {
        this.id = value;
    }

    /**
     * @param value the group name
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
     * @return the start time
     */
    public XMLGregorianCalendar getTime() {
        return this.time;
    }

    /**
     * @return the duration "dd:HH:mm:ss"
     */
    public String getExecutionTime() {
        return this.executionTime;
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
     * @return the nested groups and test cases in order (live list)
     */
    public List<Object> getGrpOrTestCaseOrTestCaseStub() {
        return this.grpOrTestCaseOrTestCaseStub;
    }
}
