package ch.fendenix.tax.vd.presentation.cd.pdf;

/**
 * This type of exception is thrown when the PDF document cannot be produced.
 */
public class PDFGeneratorException extends RuntimeException {

	/**
	 * Unchecked, so callers of createDocument are not forced to catch it; the message-only and
	 * cause-only constructors are also available.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Initializes this exception.
	 *
	 * @param message
	 *            the exception message.
	 * @param cause
	 *            the cause.
	 */
	public PDFGeneratorException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Initializes this exception.
	 *
	 * @param message
	 *            the exception message.
	 */
	public PDFGeneratorException(String message) {
		super(message);
	}

	/**
	 * Initializes this exception.
	 *
	 * @param cause
	 *            the cause.
	 */
	public PDFGeneratorException(Throwable cause) {
		super(cause);
	}
}
