package de.vw.exam.client.reportservice.api;

/**
 * Stand-in for the report service's error (see ExamReportServiceRepo): the report service cannot answer a request.
 */
public class ReportServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what failed
     */
    public ReportServiceException(final String message) {
        super(message);
    }
}
