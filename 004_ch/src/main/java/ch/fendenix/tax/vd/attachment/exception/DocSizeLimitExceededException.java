package ch.fendenix.tax.vd.attachment.exception;

/**
 * Indicates a document was rejected because it exceeds the allowed size limit.
 */
public class DocSizeLimitExceededException extends DocumentStoreException {

    /**
     * Carries a message only; no cause is chained.
     */
    public DocSizeLimitExceededException(String msg) {
        super(msg);
    }
}
