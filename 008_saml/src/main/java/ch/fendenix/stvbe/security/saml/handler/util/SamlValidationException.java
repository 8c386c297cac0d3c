/*
 * Checked exception for a SAML assertion that fails verification, usually wrapping the verifier's
 * error as cause.
 */
package ch.fendenix.stvbe.security.saml.handler.util;

public class SamlValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public SamlValidationException(String message, Throwable cause) {
        super(message, cause);
    }

    public SamlValidationException(String message) {
        super(message);
    }
}
