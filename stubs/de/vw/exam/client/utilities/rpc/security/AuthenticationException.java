package de.vw.exam.client.utilities.rpc.security;

/**
 * Stand-in for the sign-in error of the remote services (see ExamReportServiceRepo): the user
 * cannot be signed in.
 */
public class AuthenticationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what failed
     */
    public AuthenticationException(final String message) {
        super(message);
    }
}
