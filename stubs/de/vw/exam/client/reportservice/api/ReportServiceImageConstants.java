package de.vw.exam.client.reportservice.api;

import de.vw.exam.client.utilities.util.image.ExamImageDescriptor;
import de.vw.exam.client.utilities.util.image.ImageConstants;

/**
 * Stand-in for the report service's images (see ExamReportServiceRepo): icons of report projects,
 * shipped with the test runner bundle.
 */
public interface ReportServiceImageConstants {

    /** A report project reports can be written to. */
    ExamImageDescriptor RS_PROJECT = new ExamImageDescriptor(ImageConstants.PLUGIN_ID, "icons/obj16/rs_project.gif"); //$NON-NLS-1$

    /** A report project that is read-only. */
    ExamImageDescriptor RS_PROJECT_LOCKED = new ExamImageDescriptor(ImageConstants.PLUGIN_ID, "icons/obj16/rs_project_locked.gif"); //$NON-NLS-1$
}
