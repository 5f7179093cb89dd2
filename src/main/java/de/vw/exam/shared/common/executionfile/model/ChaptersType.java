/*
 * JAXB wrapper holding the start of the chapter chain. Inner chapters are reached through
 * ChapterType.getChapter.
 */
package de.vw.exam.shared.common.executionfile.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The chapters of a test suite: holds the outermost chapter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ChaptersType {

    /**
     * This is null when the wrapper element contains no chapter.
     */
    @XmlElement(name = "chapter")
    private ChapterType chapter;

    /**
     * @return the outermost chapter, or null
     */
    public ChapterType getChapter() {
        return this.chapter;
    }

    /**
     * @param chapter the outermost chapter
     */
    public void setChapter(final ChapterType chapter) {
        this.chapter = chapter;
    }
}
