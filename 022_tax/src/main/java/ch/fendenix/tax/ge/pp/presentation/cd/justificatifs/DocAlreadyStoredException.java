package ch.fendenix.tax.ge.pp.presentation.cd.justificatifs;

/**
 * Document has already been added to the document store.
 * 
 */
public class DocAlreadyStoredException extends DocumentStoreException {
}
