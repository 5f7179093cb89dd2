/*
 * Maps one test suite element of the exchange XML onto Java through JAXB field access. The
 * attributes and child elements bind directly to the fields, and propOrder fixes the order in
 * which the four child elements are written. Values such as runs and state stay text exactly as in
 * the file, so callers parse and format them. The parent link is not part of the XML: JAXB fills
 * it through afterUnmarshal while reading. Code that builds a suite by hand must call setParent
 * itself before getParent can walk up to the campaign.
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
 * A test suite: its groups, metadata and chapters, the model configuration it was generated from
 * (configName, configUUID) and the system configurations to run it with ("uuid name" entries
 * separated by ';').
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "description", "metaData", "chapters", "testGroup" })
public class TestSuiteType implements IHierarchicalExecutionObject {

    // The attribute names below are the XML names. Renaming a field is harmless, but changing a
    // name string changes which attribute is read and written, so files already on disk would lose
    // that value.
    @XmlAttribute(name = "id")
    private String id;

    @XmlAttribute(name = "name")
    private String name;

    @XmlAttribute(name = "fullScopedName")
    private String fullScopedName;

    // Kept as text with no parsing here, so a value that is not a number still loads and is
    // written back unchanged.
    @XmlAttribute(name = "runs")
    private String runs;

    @XmlAttribute(name = "state")
    private String state;

    // Unlike the other attributes, this one starts with a capital letter, and the mapping depends
    // on that exact spelling.
    @XmlAttribute(name = "SystemConfiguration")
    private String systemConfiguration;

    @XmlAttribute(name = "configName")
    private String configName;

    @XmlAttribute(name = "configUUID")
    private String configUUID;

    @XmlAttribute(name = "replayData")
    private String replayData;

    @XmlElement(name = "description")
    private String description;

    @XmlElement(name = "metaData")
    private MetaDataType metaData;

    @XmlElement(name = "chapters")
    private ChaptersType chapters;

    // Starts as an empty list, so a suite built in code can take groups through getTestGroup().add
    // without a setter.
    @XmlElement(name = "testGroup")
    private List<TestGroupType> testGroup = new ArrayList<>();

    /** The campaign holding the suite, or the file root for a suite that stands alone. */
    @XmlTransient
    private Object parent;

    /**
     * {@inheritDoc}
     *
     * @return the campaign holding the suite, or null for a suite that stands alone in its file
     */
    @Override
    public IHierarchicalExecutionObject getParent() {
        // Anything that is not an IHierarchicalExecutionObject yields null: the file root, and
        // also a parent that was never set.
        return this.parent instanceof IHierarchicalExecutionObject ? (IHierarchicalExecutionObject) this.parent : null;
    }

    /**
     * @param parent the campaign holding the suite, or the file root ({@link ExamExchangeDataType})
     */
    public void setParent(final Object parent) {
        // Needed only for suites assembled in code; a suite read from XML gets its parent from
        // afterUnmarshal.
        this.parent = parent;
    }

    /**
     * JAXB callback: links the suite to the campaign or root it was read in.
     */
    @SuppressWarnings("unused")
    private void afterUnmarshal(final Unmarshaller unmarshaller, final Object parentObject) {
        // JAXB finds this callback by its name and signature through reflection and calls it once
        // the suite's own content is read, passing the enclosing object. Changing either the name
        // or the signature breaks every parent link in a loaded file.
        this.parent = parentObject;
    }

    /**
     * @return the suite's id
     */
    public String getId() {
        return this.id;
    }

    /**
     * @param id the suite's id
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * @return the suite's name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @param name the suite's name
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * @return the suite's scoped name in the model
     */
    public String getFullScopedName() {
        return this.fullScopedName;
    }

    /**
     * @param fullScopedName the suite's scoped name in the model
     */
    public void setFullScopedName(final String fullScopedName) {
        this.fullScopedName = fullScopedName;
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
     * @return "active" when any part of the suite is to be run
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
     * @return the assigned system configurations ("uuid name;uuid name"), "" when none is assigned
     */
    public String getSystemConfiguration() {
        // Null is reported as "" so callers can split on ';' without a null check. The field
        // itself keeps null, so the marshaller still leaves the attribute out.
        return this.systemConfiguration == null ? "" : this.systemConfiguration;
    }

    /**
     * @param systemConfiguration the assigned system configurations
     */
    public void setSystemConfiguration(final String systemConfiguration) {
        this.systemConfiguration = systemConfiguration;
    }

    /**
     * @return the name of the model configuration
     */
    public String getConfigName() {
        return this.configName;
    }

    /**
     * @param configName the name of the model configuration
     */
    public void setConfigName(final String configName) {
        this.configName = configName;
    }

    /**
     * @return the UUID of the model configuration
     */
    public String getConfigUUID() {
        return this.configUUID;
    }

    /**
     * @param configUUID the UUID of the model configuration
     */
    public void setConfigUUID(final String configUUID) {
        this.configUUID = configUUID;
    }

    /**
     * @return the link to the report whose data is replayed, or null
     */
    public String getReplayData() {
        return this.replayData;
    }

    /**
     * @param replayData the link to the report whose data is replayed
     */
    public void setReplayData(final String replayData) {
        this.replayData = replayData;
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
     * @return the metadata, or null
     */
    public MetaDataType getMetaData() {
        return this.metaData;
    }

    /**
     * @param metaData the metadata
     */
    public void setMetaData(final MetaDataType metaData) {
        this.metaData = metaData;
    }

    /**
     * @return the chapters, or null
     */
    public ChaptersType getChapters() {
        return this.chapters;
    }

    /**
     * @param chapters the chapters
     */
    public void setChapters(final ChaptersType chapters) {
        this.chapters = chapters;
    }

    /**
     * @return the live list of groups in execution order
     */
    public List<TestGroupType> getTestGroup() {
        // Returns the field itself, not a copy: adding, removing or reordering entries changes
        // what is marshalled, and list order is the order of the groups in the XML.
        return this.testGroup;
    }
}
