/*
 * Forms the root of a teach data file: the test suite id and the ordered teach items. The
 * @XmlRootElement name teachData lets an instance be marshalled directly as that element. Items
 * are appended through the live list and written in that order.
 */
package de.vw.exam.client.report.reportfile.model.teachData;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of a teach data file: everything taught during one test suite run.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "teachData")
public class TeachDataType {

    protected String testsuite;
    protected List<TeachDataItemType> items = new ArrayList<>();

    /**
     * @param value the id of the test suite
     */
    public void setTestsuite(final String value) {
        this.testsuite = value;
    }

    /**
     * @return the teach items (live list)
     */
    public List<TeachDataItemType> getItems() {
        return this.items;
    }
}
