/*
 * Value object naming an image by bundle and bundle-relative path. ImageHelper turns it into a
 * JFace descriptor and image, and equal descriptors name the same file.
 */
package de.vw.exam.client.utilities.util.image;

import java.util.Objects;

/**
 * Names an image file of a bundle: the bundle's symbolic name and the file's path in it.
 */
public class ExamImageDescriptor {

    private final String pluginId;

    private final String path;

    /**
     * @param pluginId the bundle's symbolic name
     * @param path the image file's path in the bundle, e.g. "icons/obj16/testcase.gif"
     */
    public ExamImageDescriptor(final String pluginId, final String path) {
        this.pluginId = pluginId;
        this.path = path;
    }

    public String getPluginId() {
        return this.pluginId;
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public boolean equals(final Object obj) {
        // Both fields must be non-null, since equals calls their equals directly. hashCode uses
        // the same two fields, so equal descriptors hash alike.
        return obj instanceof ExamImageDescriptor other && this.pluginId.equals(other.pluginId)
                && this.path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.pluginId, this.path);
    }
}
