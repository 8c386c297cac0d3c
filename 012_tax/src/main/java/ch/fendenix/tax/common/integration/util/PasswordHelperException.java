/*
 * Unchecked exception that always carries both a message and an underlying cause.
 */
package ch.fendenix.tax.common.integration.util;

public class PasswordHelperException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PasswordHelperException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
