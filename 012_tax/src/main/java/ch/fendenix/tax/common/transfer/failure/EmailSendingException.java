package ch.fendenix.tax.common.transfer.failure;

/**
 * Exception, which holds the information, that an e-mail could not be sent properly
 */
public class EmailSendingException extends ApplicationException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor class
	 * 
	 * @param message the detail message. The detail message can later be retrieved by the
	 *            Throwable.getMessage() method.
	 * @param nestedException the nested exception
	 */
	public EmailSendingException(String message, Throwable nestedException) {
		// Inherits the rolling-back, unwrapped application-exception behaviour from
		// ApplicationException.
		super(message, nestedException);
	}

	/**
	 * Constructor
	 * 
	 * @param msg Detailed error message
	 */
	public EmailSendingException(String msg) {
		super(msg);
	}
}
