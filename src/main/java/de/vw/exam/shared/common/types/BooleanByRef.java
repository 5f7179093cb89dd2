/*
 * A mutable boolean holder, so that a lambda or runnable, which can only capture effectively final
 * locals, can still hand a result back to its caller.
 */
package de.vw.exam.shared.common.types;

/**
 * A boolean passed by reference, e.g. out of a runnable.
 */
public class BooleanByRef {

    private boolean value;

    /**
     * Starts with false.
     */
    public BooleanByRef() {
        this(false);
    }

    /**
     * @param value the initial value
     */
    public BooleanByRef(final boolean value) {
        this.value = value;
    }

    public void set(final boolean value) {
        this.value = value;
    }

    public boolean toBoolean() {
        return this.value;
    }
}
