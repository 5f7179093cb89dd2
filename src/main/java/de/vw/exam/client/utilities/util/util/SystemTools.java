/*
 * Reports the running JVM's process id and a name for what it runs, taken from the Eclipse product
 * or from the launch properties.
 */
package de.vw.exam.client.utilities.util.util;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;

/**
 * Facts about the running process.
 */
public final class SystemTools {

    private SystemTools() {
    }

    /**
     * @return the id of this process
     */
    public static String getPid() {
        return Long.toString(ProcessHandle.current().pid());
    }

    /**
     * @return what runs in this process: the name of the Eclipse product, or the application id
     *         when no product is defined
     */
    public static String getProcessType() {
        final IProduct product = Platform.getProduct();
        if (product != null) {
            return product.getName();
        }
        // eclipse.application holds the id of the application the launcher started; "Eclipse" is
        // returned when even that property is unset.
        return System.getProperty("eclipse.application", "Eclipse"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
