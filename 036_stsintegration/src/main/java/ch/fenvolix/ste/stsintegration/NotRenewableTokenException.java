/*
 * Issuer failure meaning a token cannot be renewed; SAMLTokenManager responds by requesting a new
 * token.
 */
package ch.fenvolix.ste.stsintegration;

public class NotRenewableTokenException extends IssuerException {
	private static final long serialVersionUID = 1L;

	public NotRenewableTokenException() {
		super();
	}

	public NotRenewableTokenException(String message) {
		super(message);
	}
}
