package ch.fendenix.lib.update.exception;

/**
 * The update server could not be reached or gave no usable answer.
 */
public class CommunicationException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Used where there is no underlying exception to carry.
     */
    public CommunicationException(String message) {
        super(message);
    }

    public CommunicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
