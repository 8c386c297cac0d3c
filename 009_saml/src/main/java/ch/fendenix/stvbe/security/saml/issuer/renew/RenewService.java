package ch.fendenix.stvbe.security.saml.issuer.renew;

import ch.fendenix.stvbe.security.saml.issuer.IssuedToken;
import ch.fendenix.stvbe.security.saml.issuer.IssuerException;

/**
 * Interface für den Renewal-Service
 */
public interface RenewService {
    
    /**
     * Fordert eine Erneuerung des Tokens an
     * @param oldToken das alte Token, das verlängert werden soll
     * @return das neue Token mit verlaengerter Gültigkeit
     */
    public IssuedToken getToken(IssuedToken oldToken) throws IssuerException;
}
