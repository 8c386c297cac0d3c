package ch.fendenix.stvbe.security.saml.issuer.userpw;

import ch.fendenix.stvbe.security.saml.issuer.IssuedToken;
import ch.fendenix.stvbe.security.saml.issuer.IssuerException;

/**
 * Interface für Services, welche Authentifikation ueber Benutzer+Passwort unterstuetzen
 */
public interface UsernamePasswordIssuerService {
    
    /**
     * Liefert ein SAMLAssertion für die uebergebende Benutzername+Passwort-Kombination
     * 
     * @param username der Benutzername; darf nicht leer sein
     * @param password das Passwort; darf nicht leer/null sein
     * @return das SAMLAssertion; nie <code>null</code>
     * @throws AccountNotFoundException falls kein passender Benutzer-Account gefunden wurde
     * @throws WrongPasswordException falls das Passwort nicht stimmt
     * @throws AccountLockedException falls der benutzer-Account gesperrt ist
     * @throws PasswordExpiredException falls das Passwort abgelaufen ist und erneuert werden muss
     * @throws IssuerException bei sonstigen Fehlern
     */
    public IssuedToken getToken(String username, String password) throws IssuerException;
}
