/*
 * Subclass of TechnicalWebserviceCallException, so any catch for that type also catches this one.
 * Each constructor only delegates to the parent.
 */
package ch.fendenix.stvbe.security.saml.simplewscall;

public class WebserviceCallException extends TechnicalWebserviceCallException {

	private static final long serialVersionUID = 1L;

	public WebserviceCallException() {
		super();
	}

	public WebserviceCallException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public WebserviceCallException(final String message) {
		super(message);
	}

	public WebserviceCallException(final Throwable cause) {
		super(cause);
	}

}
