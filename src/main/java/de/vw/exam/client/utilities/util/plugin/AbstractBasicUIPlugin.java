/*
 * An abstract AbstractUIPlugin base that adds two OSGi lookups: the symbolic name of the running
 * plug-in's bundle, and a version string taken from the bundle that loaded this base class.
 */
package de.vw.exam.client.utilities.util.plugin;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Base of the product's UI plug-ins: an {@link AbstractUIPlugin} that also tells its symbolic name
 * and the version of the product.
 */
public abstract class AbstractBasicUIPlugin extends AbstractUIPlugin {

    /**
     * @return the symbolic name of this plug-in's bundle
     */
    public String getSymbolicName() {
        return getBundle().getSymbolicName();
    }

    /**
     * @return the product's version and build, read from the bundle that holds this class
     */
    public static String getVersionAndBuild() {
        // FrameworkUtil answers null when the class was not loaded by an OSGi framework, e.g. in a
        // plain JVM, and "unknown" is returned then; otherwise the result is that bundle's version
        // as text.
        final Bundle bundle = FrameworkUtil.getBundle(AbstractBasicUIPlugin.class);
        return bundle == null ? "unknown" : bundle.getVersion().toString(); //$NON-NLS-1$
    }
}
