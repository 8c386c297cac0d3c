package ch.fendenix.stvbe.security.saml.issuer.renew;

import ch.fendenix.stvbe.security.saml.issuer.IssuerException;

/**
 * Ausgabe des SAMLAssertions nicht moeglich, da das uebergebene Token nicht erneuerbar ist
 * (z.B. weil kein RenewalToken vorhanden ist).
 */ 
public class NotRenewableTokenException extends IssuerException {

    /**
     * Thrown before any webservice call when there is nothing to renew with.
     */
    private static final long serialVersionUID = 1L;

    /**
     * STSRenewerService uses this constructor when the old token is null or has no renewal token.
     */
    public NotRenewableTokenException() {
        super();
    }
    
    public NotRenewableTokenException(String message) {
        super(message);
    }   
}
