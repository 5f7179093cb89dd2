package de.vw.exam.client.common.adapter;

import org.eclipse.core.resources.IProject;

/**
 * Adapter of a model project.
 */
public interface IProjectAdapter {

    /**
     * Starts opening the project. The project is opened in the background: callers register
     * for the open notification after this returns.
     *
     * @param p the project to open
     */
    void openProject(IProject p);
}
