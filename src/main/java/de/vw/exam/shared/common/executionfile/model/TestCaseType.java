/*
 * JAXB binding of a testCase element: its scalar settings are attributes, followed by a
 * description, its label/value attributes and its references to classification values. The parent
 * link is not part of the XML. It is set either by afterUnmarshal while a file is read or by
 * setParent when a tree is built in code, and getParent then leads back to the enclosing group.
 * Counts and times are kept as strings, so parsing and validating them is left to callers.
 */
package de.vw.exam.shared.common.executionfile.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * A test case of an execution file. Its id is the UUID of the test case's generated Python
 * module; type is "testCase" or "administrativeCase"; state "active" marks it to be run; runs
 * and retry are decimal strings; expectedTime is "DD:HH:MM:SS" or "--:--:--:--" when unknown.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "description", "testAttribute", "classificationValues" })
public class TestCaseType implements IHierarchicalExecutionObject {

    @XmlAttribute(name = "id")
    private String id;

    @XmlAttribute(name = "name")
    private String name;

    // TestCaseTypeHelper compares this string case-sensitively, so "testCase" and "TestCase" count
    // as different types.
    @XmlAttribute(name = "type")
    private String type;

    // Kept as text. A missing attribute gives null, not zero, so callers that parse it must handle
    // null as well as non-numeric text.
    @XmlAttribute(name = "runs")
    private String runs;

    @XmlAttribute(name = "retry")
    private String retry;

    @XmlAttribute(name = "state")
    private String state;

    // An unknown duration is the dashed form, not null, so not every value can be parsed as a
    // time.
    @XmlAttribute(name = "expectedTime")
    private String expectedTime;

    // There is only a setter, so this value can be written but not read through this class.
    @XmlAttribute(name = "fullScopedName")
    private String fullScopedName;

    // There is no setter, so only reading a file fills this field.
    @XmlAttribute(name = "variantName")
    private String variantName;

    @XmlElement(name = "description")
    private String description;

    // Starts empty and has no setter. JAXB appends to it while reading, and callers add entries
    // through the getter.
    @XmlElement(name = "testAttribute")
    private List<TestAttributeType> testAttribute = new ArrayList<>();

    // Starts empty and has no setter. Each entry holds an already resolved ClassificationValueType
    // after reading.
    @XmlElement(name = "classificationValues")
    private List<ClassificationValueRef> classificationValues = new ArrayList<>();

    // @XmlTransient keeps the back link out of the XML, so JAXB does not follow it back up the
    // tree when writing.
    @XmlTransient
    private TestGroupType parent;

    /**
     * {@inheritDoc}
     */
    @Override
    public IHierarchicalExecutionObject getParent() {
        // Returns the group recorded by afterUnmarshal or setParent. A test case built in code has
        // null here until setParent is called.
        return this.parent;
    }

    /**
     * @param parent the group holding this test case
     */
    public void setParent(final TestGroupType parent) {
        this.parent = parent;
    }

    /**
     * JAXB callback: links the test case to the group it was read in.
     */
    @SuppressWarnings("unused")
    private void afterUnmarshal(final Unmarshaller unmarshaller, final Object parentObject) {
        // JAXB calls this after reading the element, passing the object whose list received it. In
        // this model, testCase elements occur only in a group's mixed list, so that object is a
        // TestGroupType.
        this.parent = (TestGroupType) parentObject;
    }

    /**
     * @return the test case's UUID
     */
    public String getId() {
        return this.id;
    }

    /**
     * @param id the test case's UUID
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * @return the test case's name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @param name the test case's name
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * @return the type: "testCase", "administrativeCase" (or "poison" for the internal stop case)
     */
    public String getType() {
        return this.type;
    }

    /**
     * @param type the type
     */
    public void setType(final String type) {
        this.type = type;
    }

    /**
     * @return the number of runs as a decimal string
     */
    public String getRuns() {
        return this.runs;
    }

    /**
     * @param runs the number of runs as a decimal string
     */
    public void setRuns(final String runs) {
        this.runs = runs;
    }

    /**
     * @return the number of retries as a decimal string
     */
    public String getRetry() {
        return this.retry;
    }

    /**
     * @param retry the number of retries as a decimal string
     */
    public void setRetry(final String retry) {
        this.retry = retry;
    }

    /**
     * @return "active" when the test case is to be run
     */
    public String getState() {
        return this.state;
    }

    /**
     * @param state "active" or "inactive"
     */
    public void setState(final String state) {
        this.state = state;
    }

    /**
     * @return the expected duration ("DD:HH:MM:SS", "--:--:--:--" when unknown)
     */
    public String getExpectedTime() {
        return this.expectedTime;
    }

    /**
     * @param expectedTime the expected duration
     */
    public void setExpectedTime(final String expectedTime) {
        this.expectedTime = expectedTime;
    }

    /**
     * @param fullScopedName the test case's scoped name in the model
     */
    public void setFullScopedName(final String fullScopedName) {
        this.fullScopedName = fullScopedName;
    }

    /**
     * @return the variant's name, or null
     */
    public String getVariantName() {
        return this.variantName;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * @param description the description
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * @return the live list of attributes
     */
    public List<TestAttributeType> getTestAttribute() {
        return this.testAttribute;
    }

    /**
     * @return the live list of classification value references
     */
    public List<ClassificationValueRef> getClassificationValues() {
        return this.classificationValues;
    }
}
