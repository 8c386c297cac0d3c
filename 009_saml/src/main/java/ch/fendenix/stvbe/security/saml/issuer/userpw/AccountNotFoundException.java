package ch.fendenix.stvbe.security.saml.issuer.userpw;

import ch.fendenix.stvbe.security.saml.issuer.IssuerException;

/**
 * Ausgabe des SAMLAssertions nicht moeglich, da kein passender Account existiert.
 */
public class AccountNotFoundException extends IssuerException {

    /**
     * Thrown by ADSTSIssuerService when the response fault is AccountNotFoundFault.
     */
    private static final long serialVersionUID = 1L;

    public AccountNotFoundException() {
        super();
    }

    /**
     * Konstruktor für eine Fehlermeldung
     * @param message die Fehlermeldung
     */
    public AccountNotFoundException(String message) {
        // The message is passed on unchanged to IssuerException.
        super(message);
    }
}
