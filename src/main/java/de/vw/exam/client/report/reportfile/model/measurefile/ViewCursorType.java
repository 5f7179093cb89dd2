/*
 * Holds the main and trace cursor state of a MeasureViewType: whether each cursor is shown, its x
 * position and the signal view it sits on. The signal links are @XmlIDREF fields, so only the id
 * of each SignalViewType is written, and the referenced view must have its id set.
 */
package de.vw.exam.client.report.reportfile.model.measurefile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * The main and trace cursor of a view.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ViewCursorType {

    protected Boolean freeMode;
    protected Boolean mainCursorState;
    /**
     * A Double wrapper, so a null position is omitted instead of being written as 0.0.
     */
    protected Double mainCursorX;
    /**
     * Written as the id of the referenced view, not as a nested copy of the view.
     */
    @XmlIDREF
    protected SignalViewType mainSignal;
    protected Boolean traceCursorState;
    protected Double traceCursorX;
    @XmlIDREF
    protected SignalViewType traceSignal;

    /**
     * @param value whether the cursors move freely
     */
    public void setFreeMode(final Boolean value) {
        this.freeMode = value;
    }

    /**
     * @param value whether the main cursor is shown
     */
    public void setMainCursorState(final Boolean value) {
        this.mainCursorState = value;
    }

    /**
     * @param value the x position of the main cursor
     */
    public void setMainCursorX(final Double value) {
        this.mainCursorX = value;
    }

    /**
     * @param value the signal the main cursor sits on
     */
    public void setMainSignal(final SignalViewType value) {
        this.mainSignal = value;
    }

    /**
     * @param value whether the trace cursor is shown
     */
    public void setTraceCursorState(final Boolean value) {
        this.traceCursorState = value;
    }

    /**
     * @param value the x position of the trace cursor
     */
    public void setTraceCursorX(final Double value) {
        this.traceCursorX = value;
    }

    /**
     * @param value the signal the trace cursor sits on
     */
    public void setTraceSignal(final SignalViewType value) {
        this.traceSignal = value;
    }
}
