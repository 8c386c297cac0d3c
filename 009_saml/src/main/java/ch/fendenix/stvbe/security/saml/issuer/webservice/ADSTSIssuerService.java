package ch.fendenix.stvbe.security.saml.issuer.webservice;

import ch.fendenix.stvbe.security.saml.issuer.IssuedToken;
import ch.fendenix.stvbe.security.saml.issuer.IssuerException;
import ch.fendenix.stvbe.security.saml.issuer.userpw.AccountLockedException;
import ch.fendenix.stvbe.security.saml.issuer.userpw.AccountNotFoundException;
import ch.fendenix.stvbe.security.saml.issuer.userpw.PasswordExpiredException;
import ch.fendenix.stvbe.security.saml.issuer.userpw.UsernamePasswordIssuerService;
import ch.fendenix.stvbe.security.saml.issuer.userpw.WrongPasswordException;
import ch.fendenix.stvbe.security.saml.opensaml.SerializableSAMLAssertion;
import ch.fendenix.stvbe.security.saml.simplewscall.SimpleWebserviceCall;
import ch.fendenix.stvbe.security.saml.simplewscall.WebserviceCallException;
import ch.fendenix.stvbe.security.saml.util.Validate;

import java.net.URI;

import javax.xml.xpath.XPathExpressionException;

import org.opensaml.SAMLException;

/**
 * Dienst, welcher ueber den AD STS Webservice fuer Benutzername+Passwort ein SAMLAssertion samt RenewalToken bezieht.
 * 
 * Technisches Vorgehen:
 * <p><ul>
 * <li>Request-Template adstsRequest.xml lesen</li>
 * <li>Platzhalter durch die uebergebenen Daten ersetzen</li>
 * <li>Webservice aufrufen</li>
 * <li>Response analysieren: Faults in Exceptions umwandeln, SAMLAssertion und RenewalToken extrahieren</li>
 * </ul></p>
 */
public class ADSTSIssuerService extends AbstractWebserviceBasedService implements UsernamePasswordIssuerService {

    /**
     * @param serviceName Kerberos ServiceName
     * @param webserviceURI Adresse des Webservice
     * @param applicationInfo Infos ueber diese Anwendung
     */
    public ADSTSIssuerService(String serviceName, URI webserviceURI, ApplicationInfo applicationInfo) {
        super(serviceName, webserviceURI, applicationInfo);
    }
    
    /**
     * Kurzform des Konstruktors, der den Servicenamen aus der URI ermittelt
     */
    public ADSTSIssuerService(URI webserviceURI, ApplicationInfo applicationInfo) {
        super(webserviceURI, applicationInfo);
    }

    /**
     * Liefert ein SAMLAssertion für die uebergebende Benutzername+Passwort-Kombination
     * 
     * @param username der Benutzername; darf nicht leer sein
     * @param password das Passwort; darf nicht leer/null sein
     * @return das SAMLAssertion; nie <code>null</code>
     * @throws AccountNotFoundException
     * @throws WrongPasswordException
     * @throws AccountLockedException
     * @throws PasswordExpiredException
     * @throws IssuerException
     */
    @Override
    public IssuedToken getToken(String username, String password) throws IssuerException {
        // Empty credentials are rejected here, before any template is loaded or request is sent.
        Validate.notEmpty(username, "Benutzername darf nicht leer sein");
        Validate.notEmpty(password, "Passwort darf nicht leer sein");
        
        try {
            // The template is looked up next to this class, and the application, version and
            // server placeholders are already filled in.
            SimpleWebserviceCall call = createCall(
                    "adstsRequest.xml");
            // The srv prefix must be registered before parseRenewalToken evaluates
            // //srv:RenewalToken; without it the XPath cannot resolve.
            call.addNamespace("srv", "http://sv.fin.be.ch/schemas/A7S/securityService/20071018/ADSTSService");
            // These names must match the placeholders in adstsRequest.xml.
            call.setParameter("username", username);
            call.setParameter("password", password);
            call.execute();
            // A fault is checked before parsing, because a fault response carries no Assertion
            // element.
            if (call.isResponseFault()) {
                // Only the name of the first detail element decides which exception is thrown; the
                // comparison is exact and case-sensitive.
                String faultName = call.getFirstFaultDetailElementName();
                if (faultName.equals("AccountNotFoundFault")) 
                    throw new AccountNotFoundException("Account not found"); ///$NON-NLS-1$
                if (faultName.equals("WrongPasswordFault")) 
                    throw new WrongPasswordException("Wrong Password"); ///$NON-NLS-1$
                if (faultName.equals("PasswordExpiredFault")) 
                    throw new PasswordExpiredException("Password Expired"); ///$NON-NLS-1$
                if (faultName.equals("AccountLockedFault")) 
                    throw new AccountLockedException("Account Locked"); ///$NON-NLS-1$
                // Unknown fault names end up here as a general IssuerException, with a fixed text
                // when there is no faultstring.
                String faultMessage = call.getFaultMessage();
                throw new IssuerException("Webservice returned fault: " + (faultMessage != null ? faultMessage : "(no faultstring)")); ///$NON-NLS-1$ ///$NON-NLS-2$ ///$NON-NLS-3$
            }
            // The assertion is read first; if it is missing, an IssuerException is thrown and no
            // token is built.
            SerializableSAMLAssertion assertion = parseAssertion(call);
            String renewalToken = parseRenewalToken(call);
            return new IssuedToken(assertion, renewalToken);
        }
        catch (WebserviceCallException e) {
            throw new IssuerException("Error calling the AD STS webservice: " + e.getMessage(), e); ///$NON-NLS-1$
        }
        catch (SAMLException e) {
            throw new IssuerException("Error with the SAML-Token: " + e.getMessage(), e); ///$NON-NLS-1$
        }
        catch (XPathExpressionException e) {
            throw new IssuerException("Error reading the webservice response", e); ///$NON-NLS-1$
        }
    }
    /**
     * An empty result from the XPath is turned into null, which IssuedToken treats as not
     * renewable.
     */
    private static String parseRenewalToken(SimpleWebserviceCall call) throws XPathExpressionException {
        String renewalToken = call.evalutateXPath("//srv:RenewalToken");
        if (renewalToken.length() == 0) renewalToken = null;
        return renewalToken;
    }
}
