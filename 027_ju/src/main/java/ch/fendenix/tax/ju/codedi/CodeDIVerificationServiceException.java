package ch.fendenix.tax.ju.codedi;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * An exception to indicate a problem during verifying a code DI.
 */
public class CodeDIVerificationServiceException extends Exception {

    /**
     * Fixed serial version so serialized instances stay compatible while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = -171815759775429861L;

    /**
     * Constructs a new instance.
     */
    public CodeDIVerificationServiceException(@NonNull String message, Throwable cause) {
        super(message, cause);
    }
}
