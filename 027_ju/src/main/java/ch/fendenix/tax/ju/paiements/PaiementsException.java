/*
 * Signals a failed payments lookup by pairing an ErrorType with a required debug text. Each
 * ErrorType carries a message key for display. The exception message itself joins the type name
 * and the debug text.
 */
package ch.fendenix.tax.ju.paiements;

import java.util.Objects;

import org.checkerframework.checker.nullness.qual.NonNull;

public class PaiementsException extends Exception {

    private static final long serialVersionUID = 4524830962583675362L;
    private final @NonNull ErrorType errorType;
    private final @NonNull String debugMessage;

    /**
     * Separates failures the caller may retry from internal ones; each constant's key must not be
     * null, or the enum fails to initialise.
     */
    public enum ErrorType {
        USER_RETRY("error.ws.paiements.retry"),
        INTERNAL_ERROR("error.ws.paiements.internal");

        private final String messageKey;

        ErrorType(@NonNull String messageKey) {
            this.messageKey = Objects.requireNonNull(messageKey);
        }

        public @NonNull String getMessageKey() {
            return messageKey;
        }
    }

    public PaiementsException(@NonNull ErrorType errorType, @NonNull String debugMessage) {
        // super runs before the null checks, so a null argument is first printed as null in the
        // message and then rejected by requireNonNull with a NullPointerException.
        super("Unexpected error: " + errorType + "/" + debugMessage);
        this.errorType = Objects.requireNonNull(errorType);
        this.debugMessage = Objects.requireNonNull(debugMessage);
    }

    public PaiementsException(@NonNull ErrorType errorType, @NonNull String debugMessage, Throwable cause) {
        super("Unexpected error: " + errorType + "/" + debugMessage, cause);
        this.errorType = Objects.requireNonNull(errorType);
        this.debugMessage = Objects.requireNonNull(debugMessage);
    }

    public @NonNull ErrorType getErrorType() {
        return errorType;
    }

    public @NonNull String getDebugMessage() {
        return debugMessage;
    }
}
