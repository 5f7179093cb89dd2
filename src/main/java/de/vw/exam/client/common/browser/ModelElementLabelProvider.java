/*
 * Turns tree elements into text and images. Model elements show the display text of their name, or
 * their id when they have no name, and an image chosen by kind; projects show their name and the
 * workbench's project image.
 */
package de.vw.exam.client.common.browser;

import de.vw.exam.client.utilities.util.image.ImageConstants;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Labels of the model server's elements and of model projects: their names and an image by kind.
 */
public class ModelElementLabelProvider extends LabelProvider {

    @Override
    public String getText(final Object element) {
        if (element instanceof ModelElementTO) {
            final ModelElementTO to = (ModelElementTO) element;
            return to.getName() == null ? to.getId() : to.getName().getDisplayText();
        }
        if (element instanceof IProject) {
            return ((IProject) element).getName();
        }
        // Any other object falls back to the plain label provider's text.
        return super.getText(element);
    }

    @Override
    public Image getImage(final Object element) {
        // Workbench shared images are owned by the workbench and must not be disposed here.
        final ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
        if (element instanceof IProject) {
            return images.getImage(IDE.SharedImages.IMG_OBJ_PROJECT);
        }
        if (element instanceof ModelElementTO) {
            final ElementKind kind = ((ModelElementTO) element).getKind();
            if (kind == ElementKind.PACKAGE) {
                return images.getImage(ISharedImages.IMG_OBJ_FOLDER);
            }
            if (kind == ElementKind.TEST_SUITE) {
                return ImageHelper.getImage(ImageConstants.TEST_SUITE);
            }
            if (kind == ElementKind.TEST_CAMPAIGN) {
                return ImageHelper.getImage(ImageConstants.TEST_CAMPAIGN);
            }
            if (kind == ElementKind.TEST_GROUP) {
                return ImageHelper.getImage(ImageConstants.IMG_DESC_GROUP);
            }
            // Kinds without an image of their own get the generic element image.
            return images.getImage(ISharedImages.IMG_OBJ_ELEMENT);
        }
        // Objects that are neither projects nor model elements have no image.
        return null;
    }
}
