package ch.fendenix.tax.vd.attachment.exception;

/**
 * Indicates a document was rejected because it has already been uploaded.
 */
public class DocAlreadyStoredException extends DocumentStoreException {

}
