/*
 * Wrapper whose repeated metaDataItem elements JAXB collects into one list, in document order.
 */
package de.vw.exam.shared.common.executionfile.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The metadata of a test suite: a list of label/value items.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MetaDataType {

    /**
     * Starts empty and has no setter, so callers add items through the list the getter returns.
     */
    @XmlElement(name = "metaDataItem")
    private List<MetaDataItemType> metaDataItem = new ArrayList<>();

    /**
     * @return the live list of items
     */
    public List<MetaDataItemType> getMetaDataItem() {
        return this.metaDataItem;
    }
}
