/*
 * Label provider that shows a release configuration as its name followed by its creation date,
 * with a release-config icon; other elements fall back to the default JFace behaviour.
 */
package de.vw.exam.client.execution.testrunner.actions.exportexecutionfile;

import de.vw.exam.client.utilities.util.image.ImageConstants;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.shared.ws1.browser.ReleaseConfigBrowserTO;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for release configurations.
 */
public class ReleaseConfigLabelProvider extends LabelProvider {
   // ----------------------------------------------------------
   // Fields & Constructors and initializer
   // ----------------------------------------------------------
   /** The date format for the creation date . */
   private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

   /**
    * {@inheritDoc}
    */
   @Override
   public String getText(Object element) {
      if (element instanceof ReleaseConfigBrowserTO) {
         ReleaseConfigBrowserTO cfg = (ReleaseConfigBrowserTO)element;
         String label = cfg.getName();
         // The creation date is a Long taken as milliseconds since the epoch and formatted in the
         // default time zone, giving a label of the form name - yyyy-MM-dd HH:mm.
         Date date = new Date(cfg.getCreationDate().longValue());
         label += " - " + dateFormat.format(date);
         return label;
      }
      return super.getText(element);
   }

   @Override
   public Image getImage(Object element) {
      if (element instanceof ReleaseConfigBrowserTO) {
         // Every configuration gets the same icon.
         return ImageHelper.getImage(ImageConstants.RELEASE_CONFIG);
      }
      return super.getImage(element);
   }
}
