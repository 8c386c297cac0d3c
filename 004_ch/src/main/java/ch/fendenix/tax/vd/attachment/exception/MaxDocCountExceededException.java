package ch.fendenix.tax.vd.attachment.exception;

/**
 * Indicates the max number of documents allowed to be stored in one document store has been reached and no further documents can be stored.
 */
public class MaxDocCountExceededException extends DocumentStoreException {

    /**
     * Thrown with a message only; the count limit itself is not stored here.
     */
    public MaxDocCountExceededException(String msg) {
        super(msg);
    }
}
