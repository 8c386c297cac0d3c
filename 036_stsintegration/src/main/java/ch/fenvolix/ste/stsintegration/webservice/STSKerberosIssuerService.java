/*
 * Exchanges a Kerberos token for a SAML assertion at the AD STS webservice. getToken puts the
 * Base64-encoded token into the kerberosRequest.xml template, whose common application parameters
 * come from the base class, and executes the call. It converts a SOAP fault into an
 * IssuerException and otherwise returns the Assertion with the optional RenewalToken. The
 * two-argument constructor derives the service name HTTP/host from the URI's host.
 */
package ch.fenvolix.ste.stsintegration.webservice;

import ch.fenvolix.ste.stdobj.ApplicationInfo;
import ch.fenvolix.ste.stsintegration.IssuedToken;
import ch.fenvolix.ste.stsintegration.IssuerException;
import ch.fenvolix.ste.stsintegration.kerberos.KerberosIssuerService;
import ch.fenvolix.ste.stsintegration.simplewscall.SimpleWebserviceCall;
import ch.fenvolix.ste.stsintegration.simplewscall.WebserviceCallException;

import java.io.UnsupportedEncodingException;
import java.net.URI;

import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.codec.binary.Base64;
import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLException;

public class STSKerberosIssuerService extends AbstractWebserviceBasedService implements KerberosIssuerService
{
	public STSKerberosIssuerService(String serviceName, URI webserviceURI, ApplicationInfo applicationInfo)
	{
		super(serviceName, webserviceURI, applicationInfo);
	}

	public STSKerberosIssuerService(URI webserviceURI, ApplicationInfo applicationInfo)
	{
		super(webserviceURI, applicationInfo);
	}
		
	/**
	 * Requests a ST(-Benutzertoken) with the given kerberos token.
	 * @param krbToken The kerberos token to use
	 * @see ch.fenvolix.ste.stsintegration.kerberos.KerberosIssuerService#getToken(byte[])
	 */
	public IssuedToken getToken(byte[] krbToken) throws IssuerException
	{
		try
		{
			SimpleWebserviceCall call = createCall("kerberosRequest.xml");
			// The adsts prefix has to be registered before parseRenewalToken evaluates
			// //adsts:RenewalToken.
			call.addNamespace("adsts", "http://sv.fin.be.ch/schemas/A7S/securityService/20071018/ADSTSService");

			// Base64 output is pure ASCII, so decoding it as UTF-8 leaves the encoded text
			// unchanged.
			String base64KerberosToken = new String(Base64.encodeBase64(krbToken), "UTF-8"); 
			call.setParameter("kerberosToken", base64KerberosToken);
			
			call.execute();

			// The fault check must come before parsing. Otherwise a fault response would surface
			// as the misleading "Missing Assertion element" error from parseAssertion.
			if (call.isResponseFault())
			{
				String faultMessage = call.getFaultMessage();
				throw new IssuerException("Webservice returned fault: " + (faultMessage != null ? faultMessage : "(no faultstring)"));
			}

			// Extract Assertion and renewal token
			SAMLAssertion assertion = parseAssertion(call);
			String renewalToken = parseRenewalToken(call);

			return new IssuedToken(assertion, renewalToken);
		}
		catch (WebserviceCallException e)
		{
			throw new IssuerException("Error calling the webservice: " + e.getMessage(), e);
		}
		catch (SAMLException e)
		{
			throw new IssuerException("Error with the returned SAML-Token: " + e.getMessage(), e);
		}
		catch (XPathExpressionException e)
		{
			throw new IssuerException("Error reading the webservice response", e);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IssuerException("Fatal error: " + e.getMessage(), e);
		}
	}

	private static String parseRenewalToken(SimpleWebserviceCall call) throws XPathExpressionException
	{
		// An empty result becomes null. The resulting IssuedToken is then refused by
		// STSRenewerService as not renewable.
		String renewalToken = call.evalutateXPath("//adsts:RenewalToken");
		if (renewalToken.length() == 0)
		{
			renewalToken = null;
		}

		return renewalToken;
	}
}
