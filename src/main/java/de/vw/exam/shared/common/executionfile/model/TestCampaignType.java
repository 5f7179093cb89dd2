/*
 * Binds a campaign element: name and scoped-name attributes, then a description, then its suites
 * in document order. As the root of the execution tree, it reports no parent, which ends any walk
 * up through getParent.
 */
package de.vw.exam.shared.common.executionfile.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A test campaign: test suites run one after the other. The top of the execution tree.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "description", "testSuite" })
public class TestCampaignType implements IHierarchicalExecutionObject {

    @XmlAttribute(name = "name")
    private String name;

    // There is only a setter, so the scoped name can be written but not read through this class.
    @XmlAttribute(name = "fullScopedName")
    private String fullScopedName;

    @XmlElement(name = "description")
    private String description;

    // Starts empty and has no setter. Suites are added through getTestSuite and are written in
    // list order.
    @XmlElement(name = "testSuite")
    private List<TestSuiteType> testSuite = new ArrayList<>();

    /**
     * {@inheritDoc}
     *
     * @return null: a campaign is the top of the tree
     */
    @Override
    public IHierarchicalExecutionObject getParent() {
        // Always null, wherever the campaign sits in the file, so upward walks through getParent
        // stop here.
        return null;
    }

    /**
     * @return the campaign's name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @param name the campaign's name
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * @param fullScopedName the campaign's scoped name
     */
    public void setFullScopedName(final String fullScopedName) {
        this.fullScopedName = fullScopedName;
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
     * @return the live list of suites in execution order
     */
    public List<TestSuiteType> getTestSuite() {
        return this.testSuite;
    }
}
