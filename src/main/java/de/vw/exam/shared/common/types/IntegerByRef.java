/*
 * A mutable int holder for lambdas and runnables, mostly used for counting with inc.
 */
package de.vw.exam.shared.common.types;

/**
 * An int passed by reference, e.g. out of a runnable or as a counter.
 */
public class IntegerByRef {

    private int value;

    /**
     * Starts with 0.
     */
    public IntegerByRef() {
        this(0);
    }

    /**
     * @param value the initial value
     */
    public IntegerByRef(final int value) {
        this.value = value;
    }

    /**
     * Adds one.
     */
    public void inc() {
        // A plain increment that wraps from Integer.MAX_VALUE to Integer.MIN_VALUE, as int
        // arithmetic does.
        this.value++;
    }

    public void set(final int value) {
        this.value = value;
    }

    public int toInteger() {
        return this.value;
    }
}
