/*
 * A generic mutable holder that lets a lambda or runnable pass any value, null included, back
 * through a captured final reference.
 */
package de.vw.exam.shared.common.types;

/**
 * A value passed by reference, e.g. out of a runnable.
 * @param <T> the type of the value
 */
public class ByRef<T> {

    private T value;

    /**
     * @param value the initial value
     */
    public ByRef(final T value) {
        this.value = value;
    }

    public T get() {
        return this.value;
    }

    public void set(final T value) {
        this.value = value;
    }
}
