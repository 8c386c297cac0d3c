package ch.fendenix.tax.vd.attachment.exception;

/**
 * Indicates an internal (application) failure.
 */
public class InternalFailureException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new exception with the given message.
     *
     * @param msg the exception message (must not be {@code null})
     */
    public InternalFailureException(String msg) {
        // Delegates with a null cause, so getCause() returns null.
        this(msg, null);
    }

    /**
     * Creates a new exception with the given message and cause.
     *
     * @param msg   the exception message (must not be {@code null})
     * @param cause the underlying exception, if any
     */
    public InternalFailureException(String msg, Throwable cause) {
        // Unchecked, so callers need not declare it.
        super(msg, cause);
    }
}
