package de.vw.exam.client.execution.testrunner.testrun;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This exception is used to store the information of a thrown python exception.
 * 
 * It has no stack trace and no cause; it only carries the exception text (e.g. message and stack trace
 * of the python side), which is returned as message and printed as stack trace.
 * 
 */
public class PythonException extends Exception {
    /**
     * Serialization version.
     */
    private static final long serialVersionUID = 91569319845440241L;
    /**
     * Text used when no exception text is given.
     */
    private static final String DEFAULT_EXCEPTION_TEXT = "An exception stack trace is not available.";
    /**
     * The empty stack trace of this exception.
     */
    private static final StackTraceElement[] NO_STACK_TRACE = new StackTraceElement[0];
    /**
     * The text of the python exception.
     */
    private final String exceptionText;

    /**
     * Creates the exception with the default text.
     */
    public PythonException() {
        this.exceptionText = DEFAULT_EXCEPTION_TEXT;
    }

    /**
     * Creates the exception with the given text.
     * 
     * @param stacktrace
     *            stack trace of the exception.
     */
    public PythonException(final String stacktrace) {
        // A null text falls back to the default, so getMessage and toString never return null.
        if (stacktrace == null) {
            this.exceptionText = DEFAULT_EXCEPTION_TEXT;
        } else {
            this.exceptionText = stacktrace;
        }
    }

    /**
     * @return <code>null</code>.
     */
    @Override
    public synchronized Throwable fillInStackTrace() {
        // No Java stack is captured at construction; getStackTrace always returns the empty array.
        return null;
    }

    /**
     * @return <code>null</code>.
     */
    @Override
    public synchronized Throwable getCause() {
        return null;
    }

    /**
     * @return the localized exception message
     */
    @Override
    public String getLocalizedMessage() {
        return this.exceptionText;
    }

    /**
     * @return the exception message
     */
    @Override
    public String getMessage() {
        return this.exceptionText;
    }

    /**
     * @return the empty stack trace of this exception.
     */
    @Override
    public StackTraceElement[] getStackTrace() {
        return NO_STACK_TRACE;
    }

    /**
     * @param cause
     *            the cause of an exception.
     * @return <code>null</code>.
     */
    @Override
    public synchronized Throwable initCause(final Throwable cause) {
        // The cause is ignored, so getCause stays null whatever is passed.
        return null;
    }

    /**
     * Prints the stack trace.
     */
    @Override
    public void printStackTrace() {
        // The inherited method writes to System.err through printStackTrace(PrintStream), so it
        // prints the exception text as well.
        super.printStackTrace();
    }

    /**
     * @param s
     *            the PrintStream for the stack trace output.
     */
    @Override
    public void printStackTrace(final PrintStream s) {
        // Only the text is printed: no class name, no trailing line break and no Java frames.
        s.print(this.exceptionText);
    }

    /**
     * @param s
     *            the PrintWriter for the stack trace output.
     */
    @Override
    public void printStackTrace(final PrintWriter s) {
        s.print(this.exceptionText);
    }

    /**
     * Setter of the stack trace of an exception; ignored.
     * 
     * @param stackTrace
     *            the stack trace of an exception.
     */
    @Override
    public void setStackTrace(final StackTraceElement[] stackTrace) {
        // do nothing
    }

    /**
     * @return the exception text.
     */
    @Override
    public String toString() {
        // Unlike the default Throwable form, there is no class name prefix.
        return this.exceptionText;
    }
}
