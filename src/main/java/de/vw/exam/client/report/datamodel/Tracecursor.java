/*
 * Stores the state of the main and trace cursors of one measure view: whether each is on, a
 * free-mode flag, their coordinates and the signal views they follow. Every field is written
 * through a setter and none is read back here.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;

/**
 * The main and trace cursor of a measure view.
 */
public class Tracecursor extends ReportModelEntity {

    private boolean traceCursorState;
    private boolean mainCursorState;
    private boolean freeMode;
    /**
     * Coordinates are boxed Doubles and may be null, unlike the three primitive flags, which
     * default to false.
     */
    private Double mainCursorX;
    private Double mainCursorY;
    private Double traceCursorX;
    private Double traceCursorY;
    /**
     * When CopyUtil copies a report, these three links are not owned, so they are pointed at the
     * copies of their targets, or set to null if a target was not copied.
     */
    private Measureview measureview;
    private Signalview mainsignal;
    private Signalview tracesignal;

    public void setTraceCursorState(final boolean traceCursorState) {
        this.traceCursorState = traceCursorState;
    }

    public void setMainCursorState(final boolean mainCursorState) {
        this.mainCursorState = mainCursorState;
    }

    public void setFreeMode(final boolean freeMode) {
        this.freeMode = freeMode;
    }

    public void setMainCursorX(final Double mainCursorX) {
        this.mainCursorX = mainCursorX;
    }

    public void setMainCursorY(final Double mainCursorY) {
        this.mainCursorY = mainCursorY;
    }

    public void setTraceCursorX(final Double traceCursorX) {
        this.traceCursorX = traceCursorX;
    }

    public void setTraceCursorY(final Double traceCursorY) {
        this.traceCursorY = traceCursorY;
    }

    public void setMeasureview(final Measureview measureview) {
        this.measureview = measureview;
    }

    public void setMainsignal(final Signalview mainsignal) {
        this.mainsignal = mainsignal;
    }

    public void setTracesignal(final Signalview tracesignal) {
        this.tracesignal = tracesignal;
    }
}
