/*
 * Hands out one shared adapter for every project. Its openProject schedules a workspace job and
 * returns at once; the job opens the project under the job's progress monitor and reports OK, or
 * fails with the CoreException that open throws.
 */
package de.vw.exam.client.common.adapter;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Adapts an {@link IProject} to an {@link IProjectAdapter} that opens it in a workspace job.
 * Registered for {@code org.eclipse.core.resources.IProject} in plugin.xml.
 */
public class ProjectAdapterFactory implements IAdapterFactory {

    /** The stateless adapter handed out for every project. */
    private static final IProjectAdapter ADAPTER = project -> {
        final WorkspaceJob job = new WorkspaceJob("Opening project " + project.getName()) {
            @Override
            public IStatus runInWorkspace(final IProgressMonitor monitor) throws CoreException {
                project.open(monitor);
                return Status.OK_STATUS;
            }
        };
        // The modify rule for the project keeps other jobs that change the same project from
        // running while it opens.
        job.setRule(project.getWorkspace().getRuleFactory().modifyRule(project));
        job.schedule();
    };

    @Override
    public <T> T getAdapter(final Object adaptableObject, final Class<T> adapterType) {
        // Any other object or requested type yields null, so the platform keeps looking elsewhere.
        if (adaptableObject instanceof IProject && adapterType == IProjectAdapter.class) {
            return adapterType.cast(ADAPTER);
        }
        return null;
    }

    @Override
    public Class<?>[] getAdapterList() {
        return new Class<?>[] { IProjectAdapter.class };
    }
}
