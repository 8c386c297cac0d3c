package ch.fendenix.tax.ge.pm.presentation.cd.justificatifs;

/**
 * Thrown if a user document is added but it is not in a supported format.
 */
public class UnsupportedDocFormatException extends DocumentStoreException {

	/**
	 * Creates a new instance with the specified message and cause.
	 * 
	 * @param msg message
	 * @param cause cause
	 */
	public UnsupportedDocFormatException(String msg, Throwable cause) {
		// Keeps the parser failure as the cause so the reason for rejection stays visible.
		super(msg, cause);
	}
}
