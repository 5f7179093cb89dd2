/*
 * Persistent link placing one signal into one signal system with an enable flag;
 * Signalsystem.addSignalview is what sets its system, and getSignalsystem returns the system it
 * was last added to.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;

/**
 * A signal shown in a signal system.
 */
public class Signalview extends ReportModelEntity {

    private Boolean enable;
    private Signal signal;
    private Signalsystem signalsystem;

    public void setEnable(final Boolean enable) {
        this.enable = enable;
    }

    public Signal getSignal() {
        return this.signal;
    }

    public void setSignal(final Signal signal) {
        this.signal = signal;
    }

    public Signalsystem getSignalsystem() {
        return this.signalsystem;
    }

    public void setSignalsystem(final Signalsystem signalsystem) {
        this.signalsystem = signalsystem;
    }
}
