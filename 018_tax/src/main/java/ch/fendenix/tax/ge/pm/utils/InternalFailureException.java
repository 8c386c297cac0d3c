package ch.fendenix.tax.ge.pm.utils;

/**
 * Unchecked failure of the application itself (a missing algorithm, an unreadable key...), not
 * of the user's input.
 */
public class InternalFailureException extends RuntimeException {

	/**
	 * Kept fixed so serialized instances stay readable as long as the fields do not change.
	 */
	private static final long serialVersionUID = 1L;

	public InternalFailureException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
