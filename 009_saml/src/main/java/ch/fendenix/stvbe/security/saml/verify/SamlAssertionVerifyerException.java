package ch.fendenix.stvbe.security.saml.verify;

/**
 * Exception that describes a problem with the SAML assertion.
 */
public class SamlAssertionVerifyerException extends Exception {

	/**
	 * Kept fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public SamlAssertionVerifyerException(String message, Throwable cause) {
		super(message, cause);
	}

	public SamlAssertionVerifyerException(String message) {
		super(message);
	}

}
