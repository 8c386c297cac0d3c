/*
 * Checked exception for failures while obtaining a SAML assertion from an issuer; each constructor
 * only forwards to Exception.
 */
package ch.fenvolix.ste.stsintegration;

public class IssuerException extends Exception {
	private static final long serialVersionUID = 1L;

	public IssuerException() {
		super();
	}

	public IssuerException(String message, Throwable cause) {
		super(message, cause);
	}

	public IssuerException(String message) {
		super(message);
	}

	public IssuerException(Throwable cause) {
		super(cause);
	}

}
