/*
 * Unchecked exception that SAMLTokenManager throws once every attempt to get a token has failed;
 * constructors only forward message and cause.
 */
package ch.fenvolix.ste.stsintegration;

public class SamlAuthenticationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SamlAuthenticationException() {
		super();
	}

	public SamlAuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}

	public SamlAuthenticationException(String message) {
		super(message);
	}

	public SamlAuthenticationException(Throwable cause) {
		super(cause);
	}

}
