package ch.fendenix.tax.ge.pm.presentation.cd.justificatifs;

/**
 * Thrown if a user document that is larger than the maximum allowed size is added.
 */
public class DocSizeLimitExceededException extends DocumentStoreException {

	/**
	 * Creates a new instance with the specified message.
	 * 
	 * @param msg message
	 */
	public DocSizeLimitExceededException(String msg) {
		// Passes the message, which holds the rejected size and the limit, on to the base class.
		super(msg);
	}
}
