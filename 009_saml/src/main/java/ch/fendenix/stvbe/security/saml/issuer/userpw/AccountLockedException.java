package ch.fendenix.stvbe.security.saml.issuer.userpw;

import ch.fendenix.stvbe.security.saml.issuer.IssuerException;

/**
 * Ausgabe des SAMLAssertions nicht moeglich, da der Benutzer-Account gesperrt ist.
 */
public class AccountLockedException extends IssuerException {

    /**
     * Thrown by ADSTSIssuerService when the response fault is AccountLockedFault.
     */
    private static final long serialVersionUID = 1L;

    public AccountLockedException() {
        super();
    }

    /**
     * Konstruktor für eine Fehlermeldung
     * @param message die Fehlermeldung
     */
    public AccountLockedException(String message) {
        // The message is passed on unchanged to IssuerException.
        super(message);
    }
}
