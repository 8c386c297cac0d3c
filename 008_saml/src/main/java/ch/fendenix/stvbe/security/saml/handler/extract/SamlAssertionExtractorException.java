/*
 * Unchecked exception raised when a SAML assertion cannot be extracted from a message, with or
 * without a cause.
 */
package ch.fendenix.stvbe.security.saml.handler.extract;

public class SamlAssertionExtractorException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SamlAssertionExtractorException(String message, Throwable cause) {
        super(message, cause);
    }

    public SamlAssertionExtractorException(String message) {
        super(message);
    }

}
