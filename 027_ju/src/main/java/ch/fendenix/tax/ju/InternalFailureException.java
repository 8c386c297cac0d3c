package ch.fendenix.tax.ju;

/**
 * Exception thrown on an unexpected internal failure.
 */
public class InternalFailureException extends RuntimeException {
    /**
     * Unchecked, so it can pass through layers that declare no exceptions.
     */
    public InternalFailureException(String msg) {
        super(msg);
    }

    /**
     * Keeps the cause so its stack trace is not lost.
     */
    public InternalFailureException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
