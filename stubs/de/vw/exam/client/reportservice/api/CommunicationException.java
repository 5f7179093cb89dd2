package de.vw.exam.client.reportservice.api;

/**
 * Stand-in for the report service's error (see ExamReportServiceRepo): the report service cannot be reached.
 */
public class CommunicationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what failed
     */
    public CommunicationException(final String message) {
        super(message);
    }
}
