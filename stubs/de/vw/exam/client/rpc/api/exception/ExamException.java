package de.vw.exam.client.rpc.api.exception;

/**
 * Stand-in for the model server's error (see ExamServer): the server cannot answer a request, e.g.
 * because there is no server or the element asked for does not exist.
 */
public class ExamException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what failed
     */
    public ExamException(final String message) {
        super(message);
    }
}
