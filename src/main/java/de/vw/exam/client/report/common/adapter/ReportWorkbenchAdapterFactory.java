/*
 * Provides one shared, stateless WorkbenchAdapter that viewers use for the children, parents,
 * labels and images of the report tree. getChildren dispatches on the element's type. The root
 * helper lists its report projects itself, a report project's children come from its database's
 * root project, and any other entity is reloaded in a new read-only session to read its children.
 * getParent walks back up through the entities' own references and skips root groups, which
 * matches getChildren placing their content directly below the report.
 */
package de.vw.exam.client.report.common.adapter;

import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.Project;
import de.vw.exam.client.report.datamodel.ProjectHome;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Subtest;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.report.datamodel.project.IReportProject;
import de.vw.exam.client.report.datamodel.project.ProjectHelper;
import de.vw.exam.client.report.datamodel.project.ReportProjectRootHelper;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.util.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.WorkbenchAdapter;

/**
 * Adapts the report tree (root, report projects, projects, reports, groups, tests, subtests) to
 * {@link IWorkbenchAdapter}. Children are read from the database in a session of their own when
 * asked for; the entities returned are no longer bound to an open session.
 */
public class ReportWorkbenchAdapterFactory implements IAdapterFactory {

    /**
     * The adapter holds no state, so one instance serves every element.
     */
    private static final IWorkbenchAdapter ADAPTER = new ReportWorkbenchAdapter();

    @Override
    public <T> T getAdapter(final Object adaptableObject, final Class<T> adapterType) {
        // Any other adapter type yields null, which means no adapter is available.
        return adapterType == IWorkbenchAdapter.class ? adapterType.cast(ADAPTER) : null;
    }

    @Override
    public Class<?>[] getAdapterList() {
        return new Class<?>[] {IWorkbenchAdapter.class};
    }

    /**
     * The workbench adapter of all report tree elements.
     */
    private static final class ReportWorkbenchAdapter extends WorkbenchAdapter {

        @Override
        public Object[] getChildren(final Object o) {
            if (o instanceof ReportProjectRootHelper) {
                return ((ReportProjectRootHelper) o).getChildren();
            }
            if (o instanceof IReportProject) {
                return getProjectChildren((IReportProject) o);
            }
            // Subtests are leaves. For every other entity, the children are read from the database
            // on each call, and nothing is cached.
            if (o instanceof ReportModelEntity && !(o instanceof Subtest)) {
                return read((ReportModelEntity) o);
            }
            return NO_CHILDREN;
        }

        @Override
        public Object getParent(final Object o) {
            // A report project always hangs below the root helper singleton.
            if (o instanceof IReportProject) {
                return ReportProjectRootHelper.getInstance();
            }
            if (o instanceof Project) {
                return ((Project) o).getParent();
            }
            if (o instanceof Report) {
                return ((Report) o).getProject();
            }
            if (o instanceof Grp) {
                // The parent goes through parentOf, so a group directly below the report's root
                // group gives the report as its parent.
                return parentOf(((Grp) o).getParent(), ((Grp) o).getReport());
            }
            if (o instanceof Test) {
                return parentOf(((Test) o).getGrp(), ((Test) o).getGrp().getReport());
            }
            if (o instanceof Subtest) {
                return ((Subtest) o).getTest();
            }
            return null;
        }

        @Override
        public String getLabel(final Object o) {
            if (o instanceof IReportProject) {
                return ((IReportProject) o).convert().getName();
            }
            if (o instanceof Project) {
                return ((Project) o).getName();
            }
            if (o instanceof Report) {
                return ((Report) o).getName();
            }
            if (o instanceof Grp) {
                return ((Grp) o).getName();
            }
            if (o instanceof Test) {
                return ((Test) o).getName();
            }
            if (o instanceof Subtest) {
                return ((Subtest) o).getName();
            }
            // Unknown elements get an empty label instead of null.
            return ""; //$NON-NLS-1$
        }

        @Override
        public ImageDescriptor getImageDescriptor(final Object o) {
            final String image;
            if (o instanceof IReportProject) {
                image = IDE.SharedImages.IMG_OBJ_PROJECT;
            } else if (o instanceof Project || o instanceof Grp) {
                image = ISharedImages.IMG_OBJ_FOLDER;
            } else if (o instanceof Report) {
                image = ISharedImages.IMG_OBJ_FILE;
            } else {
                // Tests, subtests and any other object share the generic element image.
                image = ISharedImages.IMG_OBJ_ELEMENT;
            }
            return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(image);
        }

        /**
         * A group or test directly below the root group hangs below the report.
         */
        private static Object parentOf(final Grp grp, final Report report) {
            // grp is the candidate parent. If it is null, or is itself a root group with no
            // parent, the report is returned. For example, a test in the root group gets the
            // report, while a test in a subgroup of the root gets that subgroup.
            return grp == null || grp.getParent() == null ? report : grp;
        }

        /**
         * The sub projects and reports of the database's root project.
         */
        private static Object[] getProjectChildren(final IReportProject project) {
            final DbConnection connection;
            try {
                // A malformed project configuration is logged, and the project is shown as empty
                // instead of breaking the tree.
                connection = ProjectHelper.getDbConnection(project);
            } catch (final IllegalArgumentException e) {
                Log.logger(ReportWorkbenchAdapterFactory.class).error("Invalid report project configuration", e); //$NON-NLS-1$
                return NO_CHILDREN;
            }
            // A connection that is in error is not used, and its status message is logged.
            if (connection.isInError()) {
                Log.logger(ReportWorkbenchAdapterFactory.class).error(connection.getStatus().getMessage());
                return NO_CHILDREN;
            }
            final DbSession session = connection.createSession();
            try {
                session.beginTransaction();
                final Project root = ProjectHome.getRootProject(session);
                // Sub projects come first, followed by the reports, and both are copied while the
                // transaction is open.
                final List<Object> children = new ArrayList<>(root.getChildren());
                children.addAll(root.getReports());
                session.commitTransaction();
                return children.toArray();
            } finally {
                // The session is always closed, even when reading throws, so the returned entities
                // are no longer bound to it.
                session.close();
            }
        }

        /**
         * The children of an entity, read in a session of its own.
         */
        private static Object[] read(final ReportModelEntity entity) {
            // The entity's own connection is used, so each entity is read from the database it
            // came from.
            final DbSession session = entity.getDbConnection().createSession();
            session.setReadOnly();
            try {
                session.beginTransaction();
                // The tree holds entities whose session has ended, so the entity is loaded again
                // in this session before its collections are walked.
                final ReportModelEntity e = entity.reload(session);
                final List<Object> children = new ArrayList<>();
                if (e instanceof Project) {
                    children.addAll(((Project) e).getChildren());
                    children.addAll(((Project) e).getReports());
                } else if (e instanceof Report) {
                    for (final Grp grp : ((Report) e).getGrps()) {
                        // Only root groups are expanded, and their content is shown instead of the
                        // groups themselves, which matches what parentOf returns.
                        if (grp.getParent() == null) {
                            children.addAll(grp.getChildrenInOrder());
                        }
                    }
                } else if (e instanceof Grp) {
                    children.addAll(((Grp) e).getChildrenInOrder());
                } else if (e instanceof Test) {
                    children.addAll(((Test) e).getSubtests());
                }
                return children.toArray();
            } finally {
                // The children are collected while the transaction is open; the commit then runs
                // whether or not reading succeeded.
                session.commitTransaction();
            }
        }
    }
}
