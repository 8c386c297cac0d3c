/*
 * Unchecked exception for technical failures of a web service call. Its four constructors mirror
 * RuntimeException, so it may carry a message, a cause, both or neither.
 */
package ch.fendenix.stvbe.security.saml.simplewscall;

public class TechnicalWebserviceCallException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TechnicalWebserviceCallException() {
		super();
	}

	public TechnicalWebserviceCallException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public TechnicalWebserviceCallException(final String message) {
		super(message);
	}

	public TechnicalWebserviceCallException(final Throwable cause) {
		super(cause);
	}

}
