/*
 * Installs one workspace listener for POST_CHANGE events on the first register call and keeps
 * adapters in a static copy-on-write list shared by all callers. Each change event is scanned for
 * projects that were added or opened and are open now. For each such project a system job is
 * scheduled that calls every adapter registered at the time it runs. Adapters therefore run on a
 * worker thread, after the change notification has finished.
 */
package de.vw.exam.client.utilities.util.project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Tells registered {@link ProjectLifecycleAdapter}s when a workspace project is opened (a closed
 * project opened, or a project created or imported open). It watches the workspace's resource
 * changes and calls the adapters from a job, outside the change notification, so they may change
 * resources and take their time.
 */
public final class ProjectLifecycleNotifier {

    /**
     * Copy-on-write lets the job iterate while other threads register or unregister, and each loop
     * sees a snapshot. Registering the same adapter twice makes it be called twice per opening.
     */
    private static final List<ProjectLifecycleAdapter> LISTENERS = new CopyOnWriteArrayList<>();

    /**
     * Guarded by the synchronized register and never reset, so the workspace listener stays
     * installed even after every adapter has been unregistered.
     */
    private static boolean watching;

    private ProjectLifecycleNotifier() {
    }

    /**
     * @param l to be told of projects opened from now on
     */
    public static synchronized void register(final ProjectLifecycleAdapter l) {
        if (!watching) {
            ResourcesPlugin.getWorkspace().addResourceChangeListener(ProjectLifecycleNotifier::resourceChanged,
                    IResourceChangeEvent.POST_CHANGE);
            watching = true;
        }
        LISTENERS.add(l);
    }

    /**
     * @param l no longer to be told
     */
    public static void unregister(final ProjectLifecycleAdapter l) {
        LISTENERS.remove(l);
    }

    private static void resourceChanged(final IResourceChangeEvent event) {
        // The children of the workspace-root delta are the project deltas; removed projects are
        // not asked for.
        for (final IResourceDelta delta : event.getDelta().getAffectedChildren(IResourceDelta.ADDED | IResourceDelta.CHANGED)) {
            final IResource resource = delta.getResource();
            // The OPEN flag is set both when a project is opened and when it is closed, so the
            // isOpen test below drops closings.
            final boolean opened = delta.getKind() == IResourceDelta.ADDED || (delta.getFlags() & IResourceDelta.OPEN) != 0;
            if (opened && resource instanceof IProject project && project.isOpen()) {
                notifyOpened(project);
            }
        }
    }

    private static void notifyOpened(final IProject project) {
        final Job job = new Job("Project opened: " + project.getName()) { //$NON-NLS-1$
            @Override
            protected IStatus run(final IProgressMonitor monitor) {
                for (final ProjectLifecycleAdapter l : LISTENERS) {
                    l.projectOpened(project);
                }
                return Status.OK_STATUS;
            }
        };
        // A system job is not shown in the progress UI.
        job.setSystem(true);
        job.schedule();
    }
}
