package ch.fendenix.tax.ge.pm.presentation.cd.justificatifs;

/**
 * Thrown if the same user document that already exists is added.
 */
public class DocAlreadyStoredException extends DocumentStoreException {

}
