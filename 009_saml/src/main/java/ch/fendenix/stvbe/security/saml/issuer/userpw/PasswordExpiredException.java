package ch.fendenix.stvbe.security.saml.issuer.userpw;

import ch.fendenix.stvbe.security.saml.issuer.IssuerException;

/**
 * Ausgabe des SAMLAssertions nicht moeglich, da das Passwort abgelaufen ist und erneuert werden muss
 */
public class PasswordExpiredException extends IssuerException {

    /**
     * Thrown by ADSTSIssuerService when the response fault is PasswordExpiredFault, so the caller
     * can ask for a new password.
     */
    private static final long serialVersionUID = 1L;

    public PasswordExpiredException() {
        super();
    }

    /**
     * Konstruktor für eine Fehlermeldung
     * @param message die Fehlermeldung
     */
    public PasswordExpiredException(String message) {
        // The message is passed on unchanged to IssuerException.
        super(message);
    }
}
