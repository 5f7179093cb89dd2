/*
 * A single shared object that serves as the root of report trees and lists the report projects as
 * its children.
 */
package de.vw.exam.client.report.datamodel.project;

/**
 * The invisible root of report trees; its children are the report projects of the workspace.
 */
public final class ReportProjectRootHelper {

    private static final ReportProjectRootHelper INSTANCE = new ReportProjectRootHelper();

    private ReportProjectRootHelper() {
    }

    /**
     * @return the single instance
     */
    public static ReportProjectRootHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @return the root element of a report tree
     */
    public Object getRoot() {
        // The root is this instance itself, so tree code can recognise it by comparing with the
        // singleton.
        return this;
    }

    /**
     * @return the report projects below the root
     */
    public IReportProject[] getChildren() {
        // Recomputed from the workspace on each call, so added or removed projects appear on the
        // next call.
        return ProjectHelper.getProjects();
    }
}
