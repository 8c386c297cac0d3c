/*
 * Renews an issued token by sending its renewal token and the old assertion's XML to the renewal
 * webservice. getToken rejects tokens that lack a renewal token before any request is made, builds
 * the call from renewRequest.xml and turns a SOAP fault into an IssuerException. It returns a new
 * IssuedToken whose renewal token, if the response carries one, allows a further renewal.
 */
package ch.fenvolix.ste.stsintegration.webservice;

import ch.fenvolix.ste.stdobj.ApplicationInfo;
import ch.fenvolix.ste.stsintegration.IssuedToken;
import ch.fenvolix.ste.stsintegration.IssuerException;
import ch.fenvolix.ste.stsintegration.NotRenewableTokenException;
import ch.fenvolix.ste.stsintegration.renew.RenewService;
import ch.fenvolix.ste.stsintegration.simplewscall.SimpleWebserviceCall;
import ch.fenvolix.ste.stsintegration.simplewscall.WebserviceCallException;

import java.net.URI;

import javax.xml.xpath.XPathExpressionException;

import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLException;

public class STSRenewerService extends AbstractWebserviceBasedService implements RenewService
{
	public STSRenewerService(String serviceName, URI webserviceURI, ApplicationInfo applicationInfo)
	{
		super(serviceName, webserviceURI, applicationInfo);
	}

	public STSRenewerService(URI webserviceURI, ApplicationInfo applicationInfo)
	{
		super(webserviceURI, applicationInfo);
	}
		
	/** {@inheritDoc} */
	public IssuedToken getToken(IssuedToken oldToken) throws IssuerException
	{
		// This applies to tokens from STSExecuteAsIssuerService, and to any token whose issuing
		// response lacked a RenewalToken element.
		if (oldToken == null || oldToken.getRenewalToken() == null)
		{
			throw new NotRenewableTokenException();
		}
		
		try
		{
			SimpleWebserviceCall call = createCall("renewRequest.xml");
			// The rs prefix must be registered for the //rs:RenewalToken lookup in
			// parseRenewalToken.
			call.addNamespace("rs", "http://sv.fin.be.ch/schemas/a7s/securityService/20071010/RenewAssertionService");
			call.setParameter("renewalToken", oldToken.getRenewalToken());
			// The old assertion is sent as its XML text, produced by SAMLAssertion.toString.
			call.setParameter("samlAssertion", assertionToString(oldToken.getAssertion()));
			
			call.execute();

			if (call.isResponseFault())
			{
				String faultMessage = call.getFaultMessage();
				throw new IssuerException("Webservice returned fault: " + (faultMessage != null ? faultMessage : "(no faultstring)"));
			}

			// Extract Assertion and renewal token
			SAMLAssertion assertion = parseAssertion(call);
			// If the response has no RenewalToken, the returned token cannot be renewed again.
			String renewalToken = parseRenewalToken(call);

			return new IssuedToken(assertion, renewalToken);
		}
		catch (WebserviceCallException e)
		{
			throw new IssuerException("Error calling the renewal webservice: " + e.getMessage(), e);
		}
		catch (SAMLException e)
		{
			throw new IssuerException("Error with the SAML-Token: " + e.getMessage(), e);
		}
		catch (XPathExpressionException e)
		{
			throw new IssuerException("Error reading the webservice response", e);
		}
	}
	
	private String assertionToString(SAMLAssertion assertion) throws SAMLException, IssuerException
	{
		return assertion.toString();
	}

	private static String parseRenewalToken(SimpleWebserviceCall call) throws XPathExpressionException
	{
		// An empty XPath result is mapped to null, which is what the check at the top of getToken
		// tests for.
		String renewalToken = call.evalutateXPath("//rs:RenewalToken");
		if (renewalToken.length() == 0)
		{
			renewalToken = null;
		}

		return renewalToken;
	}
}
