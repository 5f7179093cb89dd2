package de.vw.exam.client.reportservice.api;

import de.vw.exam.client.reportservice.api.reportservice.ExamReportService;
import de.vw.exam.client.utilities.rpc.security.AuthenticationException;

/**
 * Stand-in for the registry of the report service connection: the report service runs in-process
 * ({@link ExamReportService}, answering from the workspace's report projects), so the connection
 * always exists. The connection settings are {@link ReportServicePreferences}.
 */
public final class ExamReportServiceRepo {

    private static final ExamReportServiceRepo INSTANCE = new ExamReportServiceRepo();

    private final Client client = new Client();

    private ExamReportServiceRepo() {
    }

    /**
     * @return the registry
     */
    public static ExamReportServiceRepo getInstance() {
        return INSTANCE;
    }

    /**
     * @return the connection to the report service
     * @throws CommunicationException never in this stand-in
     * @throws AuthenticationException never in this stand-in
     */
    public Client getOrCreate() throws CommunicationException, AuthenticationException {
        return this.client;
    }

    /**
     * A connection to the report service.
     */
    public static class Client {

        private final ExamReportService reportService = new ExamReportService();

        /**
         * @return the report service
         */
        public ExamReportService reportService() {
            return this.reportService;
        }
    }
}
