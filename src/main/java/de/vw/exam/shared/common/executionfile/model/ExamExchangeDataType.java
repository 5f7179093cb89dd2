/*
 * JAXB root of an execution file, and the type that ExecutionFileConverter reads and writes.
 * propOrder fixes the element order on writing: header, code path, the classification dimensions
 * and values, then the campaign or the suite. The classification definitions therefore precede the
 * test cases that refer to them by id. The getters for the campaign and the suite tell which of
 * the two a read file contained.
 */
package de.vw.exam.shared.common.executionfile.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root of an execution ("exchange") file: the file header, the local code path, the
 * classification dimensions and values the test cases refer to, and either a test campaign or a
 * single test suite.
 */
@XmlRootElement(name = "examExchangeData")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "fileType", "codePath", "classificationDimension", "classificationValue", "testCampaign",
        "testSuite" })
public class ExamExchangeDataType {

    // There is only a setter, so the header can be written but not read back through this class. A
    // null header leaves the element out of the XML.
    @XmlElement(name = "fileType")
    private FileTypeType fileType;

    @XmlElement(name = "codePath")
    private String codePath;

    // Starts empty and has no setter. JAXB appends the dimensions to it while reading, and they
    // become the targets that the classification values' references resolve to.
    @XmlElement(name = "classificationDimension")
    private List<ClassificationDimensionType> classificationDimension = new ArrayList<>();

    // Starts empty. These values are the targets of the test cases' classificationValues
    // references.
    @XmlElement(name = "classificationValue")
    private List<ClassificationValueType> classificationValue = new ArrayList<>();

    // This is null when the file has no testCampaign element.
    @XmlElement(name = "testCampaign")
    private TestCampaignType testCampaign;

    @XmlElement(name = "testSuite")
    private TestSuiteType testSuite;

    /**
     * @param fileType the file header
     */
    public void setFileType(final FileTypeType fileType) {
        this.fileType = fileType;
    }

    /**
     * @return the directory of the generated code, or null
     */
    public String getCodePath() {
        return this.codePath;
    }

    /**
     * @param codePath the directory of the generated code
     */
    public void setCodePath(final String codePath) {
        this.codePath = codePath;
    }

    /**
     * @return the campaign, or null when the file holds a single suite
     */
    public TestCampaignType getTestCampaign() {
        return this.testCampaign;
    }

    /**
     * @param testCampaign the campaign
     */
    public void setTestCampaign(final TestCampaignType testCampaign) {
        this.testCampaign = testCampaign;
    }

    /**
     * @return the single suite, or null when the file holds a campaign
     */
    public TestSuiteType getTestSuite() {
        return this.testSuite;
    }

    /**
     * @param testSuite the single suite
     */
    public void setTestSuite(final TestSuiteType testSuite) {
        this.testSuite = testSuite;
    }
}
