package ch.fendenix.tax.ge.pp.presentation.cd.justificatifs;

/**
 * Store size exceeded {@link FSDocumentStore#MAX_STORE_SIZE}.
 * 
 */
public class StoreSizeLimitExceededException extends DocumentStoreException {
}
