package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

/**
 * The main and trace cursor of a measure view.
 */
public class Tracecursor extends ReportModelEntity {

    private boolean traceCursorState;
    private boolean mainCursorState;
    private boolean freeMode;
    private Double mainCursorX;
    private Double mainCursorY;
    private Double traceCursorX;
    private Double traceCursorY;
    private Measureview measureview;
    private Signalview mainsignal;
    private Signalview tracesignal;

    public boolean isTraceCursorState() {
        return this.traceCursorState;
    }

    public void setTraceCursorState(final boolean traceCursorState) {
        this.traceCursorState = traceCursorState;
    }

    public boolean isMainCursorState() {
        return this.mainCursorState;
    }

    public void setMainCursorState(final boolean mainCursorState) {
        this.mainCursorState = mainCursorState;
    }

    public boolean isFreeMode() {
        return this.freeMode;
    }

    public void setFreeMode(final boolean freeMode) {
        this.freeMode = freeMode;
    }

    public Double getMainCursorX() {
        return this.mainCursorX;
    }

    public void setMainCursorX(final Double mainCursorX) {
        this.mainCursorX = mainCursorX;
    }

    public Double getMainCursorY() {
        return this.mainCursorY;
    }

    public void setMainCursorY(final Double mainCursorY) {
        this.mainCursorY = mainCursorY;
    }

    public Double getTraceCursorX() {
        return this.traceCursorX;
    }

    public void setTraceCursorX(final Double traceCursorX) {
        this.traceCursorX = traceCursorX;
    }

    public Double getTraceCursorY() {
        return this.traceCursorY;
    }

    public void setTraceCursorY(final Double traceCursorY) {
        this.traceCursorY = traceCursorY;
    }

    public Measureview getMeasureview() {
        return this.measureview;
    }

    public void setMeasureview(final Measureview measureview) {
        this.measureview = measureview;
    }

    public Signalview getMainsignal() {
        return this.mainsignal;
    }

    public void setMainsignal(final Signalview mainsignal) {
        this.mainsignal = mainsignal;
    }

    public Signalview getTracesignal() {
        return this.tracesignal;
    }

    public void setTracesignal(final Signalview tracesignal) {
        this.tracesignal = tracesignal;
    }

    @Override
    public Tracecursor reload(final DbSession session) {
        return (Tracecursor) super.reload(session);
    }
}
