/*
 * Finds workspace projects by name or by nature through ResourcesPlugin. Both nature queries share
 * getProjects, which walks every project of the workspace root and optionally skips closed ones.
 * It reads each project's description, from the workspace for open projects and from the .project
 * file on disk for closed ones, and keeps those that declare the nature.
 */
package de.vw.exam.client.utilities.util.project;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Looks up workspace projects.
 */
public final class ProjectHelper {

    private ProjectHelper() {
    }

    /**
     * @param name a project name
     * @return the workspace project of that name, or null if there is none
     */
    public static IProject getProjectNamed(final String name) {
        // getProject always returns a handle, even for a name no project has, so exists() decides
        // between the project and null.
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        return project.exists() ? project : null;
    }

    /**
     * @param natureId a project nature
     * @return the projects with that nature, open or closed (a closed project's nature is read
     *         from its .project file)
     */
    public static IProject[] getAllProjects(final String natureId) {
        return getProjects(natureId, false);
    }

    /**
     * @param natureId a project nature
     * @return the open projects with that nature
     */
    public static IProject[] getOpenProjects(final String natureId) {
        return getProjects(natureId, true);
    }

    /**
     * @param p a project
     * @return whether it is open
     */
    public static boolean isOpen(final IProject p) {
        return p.isOpen();
    }

    private static IProject[] getProjects(final String natureId, final boolean openOnly) {
        final IWorkspace workspace = ResourcesPlugin.getWorkspace();
        final List<IProject> result = new ArrayList<>();
        for (final IProject project : workspace.getRoot().getProjects()) {
            if (openOnly && !project.isOpen()) {
                continue;
            }
            try {
                // A closed project's description is not available from the workspace, so its
                // .project file in the project folder is loaded directly.
                final IProjectDescription description = project.isOpen() ? project.getDescription()
                        : workspace.loadProjectDescription(project.getLocation().append(IProjectDescription.DESCRIPTION_FILE_NAME));
                if (description.hasNature(natureId)) {
                    result.add(project);
                }
            } catch (final CoreException e) {
                // a project without a readable description has no nature
            }
        }
        // The result keeps the workspace root's order, and is an empty array, never null, when
        // nothing matches.
        return result.toArray(new IProject[result.size()]);
    }
}
