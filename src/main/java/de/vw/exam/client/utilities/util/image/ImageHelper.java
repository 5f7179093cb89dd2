/*
 * Turns ExamImageDescriptor values into JFace descriptors and SWT images, falling back to the
 * missing-image descriptor. The JFace resource manager of the current display creates and keeps
 * each image.
 */
package de.vw.exam.client.utilities.util.image;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.graphics.Image;

/**
 * Images shared by all parts. Each image is created once and disposed with the display; callers
 * must not dispose it. Call from the UI thread.
 */
public final class ImageHelper {

    private ImageHelper() {
    }

    /**
     * @param d names a bundle's image file
     * @return the image; the "missing image" if the file does not exist
     */
    public static Image getImage(final ExamImageDescriptor d) {
        return getImage(getImageDescriptor(d));
    }

    /**
     * @param d an image descriptor
     * @return the image
     */
    public static Image getImage(final ImageDescriptor d) {
        // The manager counts each create call, and nothing here destroys the image. It therefore
        // stays until the display's resources are disposed, and repeated calls return the shared
        // image.
        return JFaceResources.getResources().create(d);
    }

    /**
     * @param d names a bundle's image file
     * @return its descriptor; the "missing image" descriptor if the file does not exist
     */
    public static ImageDescriptor getImageDescriptor(final ExamImageDescriptor d) {
        // The Optional is empty when the bundle is not installed or has no such file.
        return ResourceLocator.imageDescriptorFromBundle(d.getPluginId(), d.getPath())
                .orElse(ImageDescriptor.getMissingImageDescriptor());
    }
}
