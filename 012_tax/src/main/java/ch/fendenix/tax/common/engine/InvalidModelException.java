package ch.fendenix.tax.common.engine;

/**
 * Indicates that the model does not comply the specific model rules
 */
public class InvalidModelException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Thrown when building the logic model finds a rule that does not hold.
	 */
	public InvalidModelException(String message) {
		super(message);
	}
}
