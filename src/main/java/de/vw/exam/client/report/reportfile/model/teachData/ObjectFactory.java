/*
 * Gives JAXB, through @XmlRegistry, a factory method for each type of the teach data package, so a
 * context built on this package knows all of them.
 */
package de.vw.exam.client.report.reportfile.model.teachData;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the elements of a teach data file.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * @return a new teach item
     */
    public TeachDataItemType createTeachDataItemType() {
        return new TeachDataItemType();
    }

    /**
     * @return new taught text
     */
    public TeachData createTeachData() {
        return new TeachData();
    }

    /**
     * @return a new taught file reference
     */
    public FileType createFileType() {
        return new FileType();
    }
}
