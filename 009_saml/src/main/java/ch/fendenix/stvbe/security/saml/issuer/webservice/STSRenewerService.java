package ch.fendenix.stvbe.security.saml.issuer.webservice;

import ch.fendenix.stvbe.security.saml.issuer.IssuedToken;
import ch.fendenix.stvbe.security.saml.issuer.IssuerException;
import ch.fendenix.stvbe.security.saml.issuer.renew.NotRenewableTokenException;
import ch.fendenix.stvbe.security.saml.issuer.renew.RenewService;
import ch.fendenix.stvbe.security.saml.opensaml.SerializableSAMLAssertion;
import ch.fendenix.stvbe.security.saml.simplewscall.SimpleWebserviceCall;
import ch.fendenix.stvbe.security.saml.simplewscall.WebserviceCallException;

import java.net.URI;

import javax.xml.xpath.XPathExpressionException;

import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLException;

/**
 * Dienst, welcher ein Token mittels RenewalToken und altem SAMLAssertion ueber den Renewal-Webservice erneuert.
 * Aus der Response werden das neue SAMLAssertion und das neue RenewalToken uebernommen.
 */
public class STSRenewerService extends AbstractWebserviceBasedService implements RenewService {

    /**
     * @param serviceName Kerberos ServiceName
     * @param webserviceURI Adresse des Webservice
     * @param applicationInfo Infos ueber diese Anwendung
     */
    public STSRenewerService(String serviceName, URI webserviceURI, ApplicationInfo applicationInfo) {
        super(serviceName, webserviceURI, applicationInfo);
    }
    
    /**
     * Kurzform des Konstruktors, der den Servicenamen aus der URI ermittelt
     */
    public STSRenewerService(URI webserviceURI, ApplicationInfo applicationInfo) {
        super(webserviceURI, applicationInfo);
    }

    /**
     * Fordert eine Erneuerung des Tokens beim STS-Dienst an
     * @param oldToken das alte Token, das verlängert werden soll
     * @return das neue Token mit verlaengerter Gültigkeit
     * @throws NotRenewableTokenException falls kein Token oder kein RenewalToken vorhanden ist
     * @throws IssuerException 
     */
    @Override
    public IssuedToken getToken(IssuedToken oldToken) throws IssuerException {
        // Rejected before any call, because a renewal needs both the old token and its renewal
        // token.
        if (oldToken == null || oldToken.getRenewalToken() == null) 
            throw new NotRenewableTokenException();
        try {
            SimpleWebserviceCall call = createCall("renewRequest.xml");
            // The rs prefix must be registered before parseRenewalToken evaluates
            // //rs:RenewalToken.
            call.addNamespace("rs", "http://sv.fin.be.ch/schemas/a7s/securityService/20071010/RenewAssertionService");
            call.setParameter("renewalToken", oldToken.getRenewalToken());
            // The old assertion is sent as its string form in the samlAssertion placeholder.
            call.setParameter("samlAssertion", assertionToString(oldToken.getAssertion()));
            call.execute();
            // Renewal has no fault mapping by name; every fault becomes a general IssuerException.
            if (call.isResponseFault()) {
                String faultMessage = call.getFaultMessage();
                throw new IssuerException("Webservice returned fault: " + (faultMessage != null ? faultMessage : "(no faultstring)")); ///$NON-NLS-1$ ///$NON-NLS-2$ ///$NON-NLS-3$
            }
            SerializableSAMLAssertion assertion = parseAssertion(call); 
            // The new renewal token replaces the old one; if it is empty, the returned token
            // cannot be renewed again.
            String renewalToken = parseRenewalToken(call);
            return new IssuedToken(assertion, renewalToken);
        }
        catch (WebserviceCallException e) {
            throw new IssuerException("Error calling the renewal webservice: " + e.getMessage(), e); ///$NON-NLS-1$
        }
        catch (SAMLException e) {
            throw new IssuerException("Error with the SAML-Token: " + e.getMessage(), e); ///$NON-NLS-1$
        }
        catch (XPathExpressionException e) {
            throw new IssuerException("Error reading the webservice response", e); ///$NON-NLS-1$
        }
    }
    
    private String assertionToString(SAMLAssertion assertion) throws SAMLException, IssuerException {
        return assertion.toString();
    }
    
    private static String parseRenewalToken(SimpleWebserviceCall call) throws XPathExpressionException {
        // The lookup uses the rs namespace, so the same element under the srv namespace would not
        // be found.
        String renewalToken = call.evalutateXPath("//rs:RenewalToken");
        if (renewalToken.length() == 0) renewalToken = null;
        return renewalToken;
    }
}
