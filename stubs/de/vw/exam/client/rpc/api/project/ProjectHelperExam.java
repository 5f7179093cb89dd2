package de.vw.exam.client.rpc.api.project;

import de.vw.exam.client.utilities.util.project.ProjectHelper;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the model server's project look-up (see ExamServer): model projects are the
 * workspace projects with the nature {@value #NATURE_ID}; their settings (code path, code sync
 * before a test run, model name) are read with ProjectConfigurationHelper.
 */
public final class ProjectHelperExam {

    /** The nature of a model project. */
    public static final String NATURE_ID = "de.vw.exam.EXAMProjectNature"; //$NON-NLS-1$

    private ProjectHelperExam() {
        // utility class
    }

    /**
     * @return the model projects, open or closed
     */
    public static IProject[] getAllEXAMProjects() {
        return ProjectHelper.getAllProjects(NATURE_ID);
    }

    /**
     * @return the first open model project, or null if none is open
     */
    public static IProject getDefaultEXAMProject() {
        final IProject[] open = ProjectHelper.getOpenProjects(NATURE_ID);
        return open.length == 0 ? null : open[0];
    }

    /**
     * @param p a project, open or closed
     * @return whether it is a model project
     */
    public static boolean hasEXAMProjectNature(final IProject p) {
        return Arrays.asList(getAllEXAMProjects()).contains(p);
    }
}
