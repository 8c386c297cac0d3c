package ch.fendenix.tax.common.transfer.failure;

/**
 * Exception signalling that overriding is needed; causes a rollback.
 */
@javax.ejb.ApplicationException(rollback = true)
public class OverridingNeededException extends RuntimeException {

	/**
	 * Instantiates a new overriding needed exception.
	 * 
	 * @param message the message
	 * @param nestedException the nested exception
	 */
	public OverridingNeededException(String message, Throwable nestedException) {
		// Unchecked with rollback = true: the transaction is undone, and callers can catch it to
		// ask for an override.
		super(message, nestedException);
	}

	/**
	 * Instantiates a new overriding needed exception.
	 * 
	 * @param message the message
	 */
	public OverridingNeededException(String message) {
		// Message-only variant; the rollback behaviour is the same.
		super(message);
	}

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
}
