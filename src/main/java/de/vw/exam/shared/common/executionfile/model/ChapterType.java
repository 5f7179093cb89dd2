/*
 * JAXB binding of a chapter element, with its name as an attribute, then a description and at most
 * one nested chapter. Because each chapter holds a single inner chapter, nested chapters form one
 * chain from the outermost to the innermost, never a branching tree.
 */
package de.vw.exam.shared.common.executionfile.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A chapter (project) a test suite's reports are filed under; chapters nest, the outermost first.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "description", "chapter" })
public class ChapterType {

    // This is null when the attribute is missing from the XML.
    @XmlAttribute(name = "name")
    private String name;

    @XmlElement(name = "description")
    private String description;

    // A single field, not a list, so each chapter holds at most one inner chapter. On writing,
    // propOrder places it after the description.
    @XmlElement(name = "chapter")
    private ChapterType chapter;

    /**
     * @return the chapter's name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @param name the chapter's name
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * @return the chapter's description
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * @param description the chapter's description
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * @return the nested chapter, or null
     */
    public ChapterType getChapter() {
        return this.chapter;
    }

    /**
     * @param chapter the nested chapter
     */
    public void setChapter(final ChapterType chapter) {
        this.chapter = chapter;
    }
}
