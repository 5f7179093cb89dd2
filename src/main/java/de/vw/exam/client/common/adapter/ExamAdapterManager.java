/*
 * Static entry point for adapter lookups, which delegates to the platform's Adapters.adapt with
 * plug-in activation allowed; the private constructor keeps the class from being instantiated.
 */
package de.vw.exam.client.common.adapter;

import org.eclipse.core.runtime.Adapters;

/**
 * Looks up adapters of objects.
 */
public final class ExamAdapterManager {

    private ExamAdapterManager() {
    }

    /**
     * Returns the object itself if it is of the requested type, else what the object (if adaptable)
     * or the platform's adapter factories (loading their plug-ins if needed) offer for it.
     *
     * @param o the object to adapt, may be null
     * @param adapterType the requested type
     * @return the adapter, or null if there is none
     */
    public static Object getAdapter(final Object o, final Class<?> adapterType) {
        // true lets factories whose plug-ins are not yet active be loaded.
        return Adapters.adapt(o, adapterType, true);
    }
}
