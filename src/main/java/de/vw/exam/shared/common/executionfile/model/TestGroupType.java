/*
 * JAXB binding of a testGroup element, the recursive node of a suite's execution tree: a
 * description, then one mixed list of groups and test cases that keeps their relative document
 * order. Each child's afterUnmarshal points its parent at this group, so reading a file links the
 * whole tree upward. Code that builds groups by hand must call setParent on each child itself. As
 * on test cases, runs and state are strings that callers interpret.
 */
package de.vw.exam.shared.common.executionfile.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * A test group of a suite: holds test groups and test cases in execution order. Its type is
 * "initialization", "execute", "deInitialization", "exception" or a user group type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "description", "testGroupOrTestCase" })
public class TestGroupType implements IHierarchicalExecutionObject {

    @XmlAttribute(name = "id")
    private String id;

    @XmlAttribute(name = "name")
    private String name;

    @XmlAttribute(name = "type")
    private String type;

    // Decimal text, as on test cases. This is null when the attribute is absent.
    @XmlAttribute(name = "runs")
    private String runs;

    @XmlAttribute(name = "state")
    private String state;

    @XmlElement(name = "description")
    private String description;

    // @XmlElements chooses the Java class from the element name when reading, and the element name
    // from the object's class when writing, so only these two classes belong in the list. Example:
    // testGroup, testCase, testGroup in the XML read as TestGroupType, TestCaseType,
    // TestGroupType.
    @XmlElements({ @XmlElement(name = "testGroup", type = TestGroupType.class),
            @XmlElement(name = "testCase", type = TestCaseType.class) })
    private List<Object> testGroupOrTestCase = new ArrayList<>();

    // Typed as the interface because a group can sit directly in a suite or inside another group.
    @XmlTransient
    private IHierarchicalExecutionObject parent;

    /**
     * {@inheritDoc}
     */
    @Override
    public IHierarchicalExecutionObject getParent() {
        // Returns the holder set by afterUnmarshal or setParent. This is null for a group built in
        // code until setParent is called.
        return this.parent;
    }

    /**
     * @param parent the suite or group holding this group
     */
    public void setParent(final IHierarchicalExecutionObject parent) {
        this.parent = parent;
    }

    /**
     * JAXB callback: links the group to the suite or group it was read in.
     */
    @SuppressWarnings("unused")
    private void afterUnmarshal(final Unmarshaller unmarshaller, final Object parentObject) {
        // parentObject is the suite or the enclosing group that JAXB was filling. Casting to the
        // interface covers both cases.
        this.parent = (IHierarchicalExecutionObject) parentObject;
    }

    /**
     * @return the group's id
     */
    public String getId() {
        return this.id;
    }

    /**
     * @param id the group's id
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * @return the group's name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @param name the group's name
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * @return the group's type
     */
    public String getType() {
        return this.type;
    }

    /**
     * @param type the group's type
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
     * @return "active" when any part of the group is to be run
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
     * @return the live list of child groups ({@link TestGroupType}) and test cases
     *         ({@link TestCaseType})
     */
    public List<Object> getTestGroupOrTestCase() {
        // The list is typed Object, so callers must tell groups from test cases with instanceof.
        // Changes to the list show up in the tree that gets written.
        return this.testGroupOrTestCase;
    }
}
