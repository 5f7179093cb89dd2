/*
 * Builds a recursive metadata tree: each category has a name, its own label/value items and child
 * categories of the same type, so any depth is possible. Both lists start empty and are filled
 * through their getters; JAXB writes items and nested categories from the fields in list order.
 */
package de.vw.exam.client.report.reportfile.model.reportfile;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A named metadata category holding items and nested categories.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MetaDataCategory {

    protected String category;
    protected List<MetaDataItemType> metaDataItem = new ArrayList<>();
    protected List<MetaDataCategory> metaData = new ArrayList<>();

    /**
     * @return the category name
     */
    public String getCategory() {
        return this.category;
    }

    /**
     * @param value the category name
     */
    public void setCategory(final String value) {
        this.category = value;
    }

    /**
     * @return the items of this category (live list)
     */
    public List<MetaDataItemType> getMetaDataItem() {
        return this.metaDataItem;
    }

    /**
     * @return the nested categories (live list)
     */
    public List<MetaDataCategory> getMetaData() {
        return this.metaData;
    }
}
