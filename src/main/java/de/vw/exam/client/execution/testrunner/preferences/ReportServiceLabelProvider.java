/*
 * Supplies the icon and text for report-service projects in a JFace viewer, using a locked icon
 * for projects that are not writable. Other elements get the base provider's image and their class
 * name as text.
 */
package de.vw.exam.client.execution.testrunner.preferences;

import de.vw.exam.client.reportservice.api.ReportServiceImageConstants;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.reportservice.common.to.ProjectTO;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for displaying projects that are received from the ReportService.
 */
public class ReportServiceLabelProvider extends LabelProvider {
	@Override
	public Image getImage(Object element) {
		if( element instanceof ProjectTO ) {
			// Write access alone decides the icon: a read-only project gets the locked image.
			if( ! ((ProjectTO)element).isWritable() ) {
				return ImageHelper.getImage(ReportServiceImageConstants.RS_PROJECT_LOCKED);
			}
			
			return ImageHelper.getImage(ReportServiceImageConstants.RS_PROJECT);
		}
		
		return super.getImage(element);
	}
	
	@Override
	public String getText(Object element) {
		if( element instanceof ProjectTO ) {
			return ((ProjectTO)element).getName();
		}

		return element.getClass().getName();
	}
}
