/*
 * Creates Logger instances named after a class's simple name and tied to that class's bundle.
 * tracer returns the same kind of logger, typed as Tracer.
 */
package de.vw.exam.client.utilities.util.log;

/**
 * Hands out the {@link Logger} of a class or of an object's class.
 */
public final class Log {

    /**
     * Tells which messages a logger writes.
     */
    public interface Tracer {

        /**
         * @return whether error messages are written
         */
        boolean isError();
    }

    private Log() {
    }

    /**
     * @param classOrInstance a class, or an object whose class names the logger
     * @return the logger
     */
    public static Logger logger(final Object classOrInstance) {
        // A Class argument is used as is, and any other object stands for its class; null throws
        // NullPointerException. Each call creates a new Logger.
        final Class<?> owner = classOrInstance instanceof Class<?> c ? c : classOrInstance.getClass();
        return new Logger(owner.getSimpleName(), owner);
    }

    /**
     * @param classOrInstance a class, or an object whose class names the logger
     * @return the tracer of that logger
     */
    public static Tracer tracer(final Object classOrInstance) {
        return logger(classOrInstance);
    }
}
