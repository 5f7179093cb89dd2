package de.vw.exam.client.reportservice.api.reportservice;

import de.vw.exam.client.report.datamodel.project.IReportProject;
import de.vw.exam.client.report.datamodel.project.ProjectHelper;
import de.vw.exam.client.reportservice.api.CommunicationException;
import de.vw.exam.client.reportservice.api.ReportServiceException;
import de.vw.exam.reportservice.common.to.ProjectTO;
import de.vw.exam.reportservice.common.to.ReportElementTO;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the report service, answering in-process: its projects are the report projects of
 * this workspace (the report database's project helper). A project's id is the CRC-32 of its name,
 * so it stays the same while the name does; it is writable while its folder is. Every user sees
 * every project.
 */
public class ExamReportService {

    private final ProjectsApi projectsApi = new ProjectsApi();

    /**
     * @return the projects' API
     */
    public ProjectsApi projectsApi() {
        return this.projectsApi;
    }

    /**
     * The report projects.
     */
    public static class ProjectsApi {

        /**
         * @param user the user asking
         * @return the top level of the report tree: one project per report project
         * @throws ReportServiceException never in this stand-in
         * @throws CommunicationException never in this stand-in
         */
        public ReportElementTO[] getRootChildren(final String user) throws ReportServiceException, CommunicationException {
            final IReportProject[] projects = ProjectHelper.getProjects();
            final ReportElementTO[] roots = new ReportElementTO[projects.length];
            for (int i = 0; i < projects.length; i++) {
                final IProject project = projects[i].convert();
                final CRC32 crc = new CRC32();
                crc.update(project.getName().getBytes(StandardCharsets.UTF_8));
                roots[i] = new ProjectTO(crc.getValue(), project.getName(),
                        Files.isWritable(project.getLocation().toPath()));
            }
            return roots;
        }
    }
}
