package ch.fendenix.tax.vd.attachment.exception;

/**
 * Indicates an upload process has been abandoned due to an error.
 */
public class DocumentStoreException extends RuntimeException {

    /**
     * The no-argument form leaves the message null, which subclasses without constructors rely on.
     */
    public DocumentStoreException() {}

    public DocumentStoreException(String msg) {
        super(msg);
    }

    public DocumentStoreException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
