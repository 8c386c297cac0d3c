package ch.fendenix.stvbe.security.saml.issuer.userpw;

import ch.fendenix.stvbe.security.saml.issuer.IssuerException;

/**
 * Ausgabe des SAMLAssertions nicht moeglich, da Benutzername/Passwort nicht uebereinstimmen
 */
public class WrongPasswordException extends IssuerException {

    /**
     * Thrown by ADSTSIssuerService when the response fault is WrongPasswordFault.
     */
    private static final long serialVersionUID = 1L;

    public WrongPasswordException() {
        super();
    }

    /**
     * Konstruktor für eine Fehlermeldung
     * @param message die Fehlermeldung
     */
    public WrongPasswordException(String message) {
        // The message is passed on unchanged to IssuerException.
        super(message);
    }
}
