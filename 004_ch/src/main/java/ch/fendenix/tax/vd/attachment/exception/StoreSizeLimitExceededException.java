package ch.fendenix.tax.vd.attachment.exception;

/**
 * Indicates a document was rejected because the combined size of the stored documents exceeds the allowed size limit.
 */
public class StoreSizeLimitExceededException extends DocumentStoreException {

}
