package ch.fendenix.tax.ge.pm.presentation.cd.justificatifs;

/**
 * Thrown when user tries to exceed the size limit of documents.
 */
public class StoreSizeLimitExceededException extends DocumentStoreException {

}
