package ch.fendenix.tax.common.transfer.failure;

/**
 * Defines an exception to be used to represent functionality not yet implemented
 *
 */
@javax.ejb.ApplicationException(rollback = true)
public class NotYetImplementedException extends RuntimeException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new not yet implemented exception.
	 */
	public NotYetImplementedException() {
	}

	/**
	 * Instancates a new not yet implemented exception.
	 * 
	 * @param msg the msg
	 */
	public NotYetImplementedException(String msg) {
		// Unchecked and rolling back, so hitting an unfinished path undoes the transaction's work.
		super(msg);
	}

}
