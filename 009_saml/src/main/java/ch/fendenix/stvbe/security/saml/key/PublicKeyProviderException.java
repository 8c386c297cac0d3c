/*
 * Unchecked exception the key providers throw when a key source is missing, unreadable or yields
 * no key.
 */
package ch.fendenix.stvbe.security.saml.key;

public class PublicKeyProviderException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;

	public PublicKeyProviderException(final String message, final Throwable cause) {
		super(message, cause);
	}
	
	public PublicKeyProviderException(final String message) {
		super(message);
	}
	
}
