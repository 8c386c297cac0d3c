package ch.fendenix.tax.ge.pm.presentation.cd.justificatifs;

/**
 * Thrown when user tries to exceed the count limit of documents.
 */
public class MaxDocCountExceededException extends DocumentStoreException {

	/**
	 * The message holds the current count and the limit.
	 */
	public MaxDocCountExceededException(String msg) {
		super(msg);
	}

}
