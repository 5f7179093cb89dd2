/*
 * Records one teach call for the teach data file: test case id, identifier, call index and either
 * taught text or a file reference.
 */
package de.vw.exam.client.report.reportfile.model.teachData;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * One teach call: the test case, identifier and call index with either text or a file.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TeachDataItemType {

    protected String test;
    protected String identifier;
    /**
     * Primitive int, so it defaults to 0 and is always written, unlike the object fields, which
     * are left out while null.
     */
    protected int callstack;
    protected TeachData data;
    /**
     * Callers pick text or file by setting one and leaving the other null; if both are set, JAXB
     * writes both.
     */
    protected FileType file;

    /**
     * @param value the test case id
     */
    public void setTest(final String value) {
        this.test = value;
    }

    /**
     * @param value the identifier the script gave
     */
    public void setIdentifier(final String value) {
        this.identifier = value;
    }

    /**
     * @param value the call index for this test case and identifier
     */
    public void setCallstack(final int value) {
        this.callstack = value;
    }

    /**
     * @param value the taught text, or null for a file
     */
    public void setData(final TeachData value) {
        this.data = value;
    }

    /**
     * @param value the taught file, or null for text
     */
    public void setFile(final FileType value) {
        this.file = value;
    }
}
