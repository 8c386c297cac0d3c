package ch.fendenix.lib.esteuerauszug;

/**
 * The e-tax statement (e-relevé fiscal) XML could not be taken out of a PDF.
 */
public class ERFException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so callers of ERFUtils must handle a PDF without a statement.
	 */
	public ERFException(String message) {
		super(message);
	}

	public ERFException(String message, Throwable cause) {
		super(message, cause);
	}

}
