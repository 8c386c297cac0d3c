package ch.fendenix.tax.vd.attachment.exception;

/**
 * Indicates a document was rejected because of its unsupported format.
 */
public class UnsupportedDocFormatException extends DocumentStoreException {

    /**
     * Keeps the underlying parsing cause so the format failure can be traced.
     */
    public UnsupportedDocFormatException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
