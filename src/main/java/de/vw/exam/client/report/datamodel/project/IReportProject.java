package de.vw.exam.client.report.datamodel.project;

import org.eclipse.core.resources.IProject;

/**
 * A report project: a workspace project whose folder holds the report database configuration
 * file ({@link de.vw.exam.client.utilities.hibernate.project.configuration.ProjectConfigurationHelper#CONFIGURATION_FILE}).
 */
public interface IReportProject {

    /**
     * @return the workspace project
     */
    IProject convert();
}
