/*
 * Persistent node of the project tree, holding child projects and reports in hash sets plus a
 * parent link. There is no add method, so a caller linking a child must set its parent and also
 * put it into the parent's set. reload returns the refreshed entity typed as Project; ProjectHome
 * finds the root as the project whose parent is null.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.util.HashSet;
import java.util.Set;

/**
 * A folder of reports; projects form a tree below one root project.
 */
public class Project extends ReportModelEntity {

    private String name;
    private String description;
    private Project parent;
    private Set<Project> children = new HashSet<>();
    private Set<Report> reports = new HashSet<>();

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public Project getParent() {
        return this.parent;
    }

    public void setParent(final Project parent) {
        this.parent = parent;
    }

    public Set<Project> getChildren() {
        return this.children;
    }

    public Set<Report> getReports() {
        return this.reports;
    }

    @Override
    public Project reload(final DbSession session) {
        return (Project) super.reload(session);
    }
}
