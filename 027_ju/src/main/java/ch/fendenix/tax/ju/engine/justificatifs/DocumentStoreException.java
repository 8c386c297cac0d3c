/*
 * Unchecked exception for failures in the document store; the two-argument form keeps the
 * underlying cause.
 */
package ch.fendenix.tax.ju.engine.justificatifs;

/**
 * Exception related to storing a justificatif.
 */
public class DocumentStoreException extends RuntimeException {

    public DocumentStoreException(String msg) {
        super(msg);
    }

    public DocumentStoreException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
