package de.vw.exam.client.execution.testrunner.internal;

import de.vw.exam.client.common.ui.StatusLineManagerRegistry;
import de.vw.exam.client.execution.testrunner.TestrunnerLifecycleListener;
import de.vw.exam.client.execution.testrunner.actions.TestStatusContribution;
import de.vw.exam.client.utilities.util.plugin.AbstractBasicUIPlugin;

import org.eclipse.jdt.annotation.Checks;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

/**
 * {@linkplain BundleActivator} for the {@code de.vw.exam.client.execution.testrunner} plugin.
 */
@SuppressWarnings("nls")
public class Activator extends AbstractBasicUIPlugin {

    /**
     * The plug-in id.
     */
    public static final String PLUGIN_ID = "de.vw.exam.client.execution.testrunner";
    
    /**
     * line separator string
     */
    public static final String CR = Checks.requireNonNull(System.getProperty("line.separator"));

    /**
     * The shared instance.
     */
    private static Activator plugin = null;

    /**
     * listener for the workbench lifecycle.
     */
    private IWorkbenchListener lifecycleListener = null;

    /**
     * Exit flag for the command line mode, initialized FALSE.
     */
    public boolean commandlineModeExit = false;

    /**
     * Constructor sets the shared instance.
     */
    public Activator() {
        // The shared instance is set when the framework constructs the activator. getDefault
        // depends on this.
        plugin = this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(final BundleContext context) throws Exception {
        super.start(context);
        // Without a running workbench (headless), the listener and the status line contribution
        // are skipped, and lifecycleListener stays null.
        if (PlatformUI.isWorkbenchRunning()) {
            // Init workbench lifecycle listener
            this.lifecycleListener = new TestrunnerLifecycleListener();
            PlatformUI.getWorkbench().addWorkbenchListener(this.lifecycleListener);

            StatusLineManagerRegistry.appendToGroup("MIDDLE_GROUP",
                new TestStatusContribution("statuslineStatus"));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop(final BundleContext context) throws Exception {
        // The finally block clears the shared instance and calls super.stop even if removing the
        // listener throws.
        try {
            // Deinit workbench lifecycle listener
            if (this.lifecycleListener != null) {
                PlatformUI.getWorkbench().removeWorkbenchListener(this.lifecycleListener);
            }
        } finally {
            plugin = null;
            super.stop(context);
        }
    }

    /**
     * @return the plugin's singleton instance
     */
    public static Activator getDefault() {
        // Throws if the plugin was never started or has been stopped. Callers that must tolerate
        // this use getDefaultOrNull.
        return Checks.requireNonNull(plugin);
    }

    /**
     * @return the plugin's singleton instance
     */
    public static Activator getDefaultOrNull() {
        return plugin;
    }

    /**
     * @param path the path to the image file
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(final String path) {
        ImageRegistry imageRegistry = getDefault().getImageRegistry();
        ImageDescriptor descr = imageRegistry.getDescriptor(path);
        // not yet in the registry: load it from the plugin and cache it
        if (descr == null) {
            // The loaded descriptor is cached under its path, so the plugin is read only on the
            // first lookup.
            descr = imageDescriptorFromPlugin(PLUGIN_ID, path);
            imageRegistry.put(path, descr);
        }
        return descr;
    }

    /**
     * Get an image from the plugin's image registry. The image is loaded from the plugin and cached on first use.
     * 
     * @param imageKey The image key.
     * @return The image, or null if it could not be found.
     * @see AbstractUIPlugin#getImageRegistry()
     */
    public static Image getImage(final String imageKey) {
        ImageRegistry imageRegistry = getDefault().getImageRegistry();
        Image image = imageRegistry.get(imageKey);
        if (image == null) {
            ImageDescriptor descr = imageDescriptorFromPlugin(PLUGIN_ID, imageKey);
            // A missing image file returns null, and nothing is cached. The next call tries to
            // load it again.
            if (descr == null) {
                return null;
            }
            image = descr.createImage();
            // From here on the registry owns the image and disposes it, so callers must not
            // dispose it themselves.
            imageRegistry.put(imageKey, image);
        }
        return image;
    }

}
