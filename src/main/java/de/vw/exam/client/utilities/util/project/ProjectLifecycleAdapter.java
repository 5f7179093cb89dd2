package de.vw.exam.client.utilities.util.project;

import org.eclipse.core.resources.IProject;

/**
 * Told by {@link ProjectLifecycleNotifier} when a project is opened.
 */
public abstract class ProjectLifecycleAdapter {

    /**
     * A project has been opened.
     * @param project the project
     */
    public abstract void projectOpened(IProject project);
}
