/*
 * Hands out SWT colors through the JFace color registry of the current display, registering each
 * RGB value the first time it is asked for.
 */
package de.vw.exam.client.utilities.util.color;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Shared colors. Each color is created once and disposed with the display; callers must not
 * dispose it. Call from the UI thread.
 */
public final class ColorHelper {

    private ColorHelper() {
    }

    /**
     * @param rgb a color value
     * @return the shared color of that value
     */
    public static Color getOrCreate(final RGB rgb) {
        final ColorRegistry registry = JFaceResources.getColorRegistry();
        // The class name prefix keeps these keys apart from other registry entries; RGB(255, 0, 0)
        // gives the suffix "255,0,0".
        final String key = ColorHelper.class.getName() + StringConverter.asString(rgb);
        if (!registry.hasValueFor(key)) {
            registry.put(key, rgb);
        }
        return registry.get(key);
    }
}
