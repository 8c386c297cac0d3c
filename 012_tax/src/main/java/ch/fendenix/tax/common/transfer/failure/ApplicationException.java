/*
 * Unchecked wrapper for internal failures, with constructors that set a message, a cause or both
 * through RuntimeException.
 */
package ch.fendenix.tax.common.transfer.failure;

import java.io.Serializable;

/**
 * Unchecked exception for internal/server failures.
 */
public class ApplicationException extends RuntimeException implements Serializable {

    private static final long serialVersionUID = 1L;

    public ApplicationException(String message, Throwable nestedException) {
        super(message, nestedException);
    }

    /**
     * With only a cause, the message becomes the cause's toString(), or null when the cause is
     * null.
     */
    public ApplicationException(Throwable nestedException) {
        super(nestedException);
    }

    public ApplicationException(String message) {
        super(message);
    }
}
