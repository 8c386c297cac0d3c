/*
 * Requests a SAML assertion for a batch process from the security service's batch webservice,
 * sending the alias together with the proof's request date, application name and signature.
 * getToken builds the call from the batchRequest.xml template through the base class, which also
 * sets the application, version and server parameters. It then executes the call, turns a SOAP
 * fault into an IssuerException, and otherwise returns the parsed Assertion with the optional
 * RenewalToken. Each checked failure from the call, the parsing or the encoding is rewrapped as an
 * IssuerException, and no state is kept between calls.
 */
package ch.fenvolix.ste.stsintegration.webservice;

import ch.fenvolix.ste.stdobj.ApplicationInfo;
import ch.fenvolix.ste.stsintegration.IssuedToken;
import ch.fenvolix.ste.stsintegration.IssuerException;
import ch.fenvolix.ste.stsintegration.batch.BatchIssuerService;
import ch.fenvolix.ste.stsintegration.batch.BatchProof;
import ch.fenvolix.ste.stsintegration.simplewscall.SimpleWebserviceCall;
import ch.fenvolix.ste.stsintegration.simplewscall.WebserviceCallException;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.codec.binary.Base64;
import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLException;

/**
 * Implementation of BatchIssuer sevice base don the webservice interface of the security service. This implementation does not
 * hold any state on the call.
 * 
 */
public class STSBatchIssuerService extends AbstractWebserviceBasedService implements BatchIssuerService
{
	public STSBatchIssuerService(String serviceName, URI webserviceURI, ApplicationInfo applicationInfo)
	{
		super(serviceName, webserviceURI, applicationInfo);
	}

	public STSBatchIssuerService(URI webserviceURI, ApplicationInfo applicationInfo)
	{
		super(webserviceURI, applicationInfo);
	}
		
	public IssuedToken getToken(String alias, BatchProof proof) throws IssuerException
	{
		try
		{
			SimpleWebserviceCall call = createCall("batchRequest.xml");
			// The bsts prefix must be registered here, because parseRenewalToken evaluates
			// //bsts:RenewalToken against the response.
			call.addNamespace("bsts", "http://sv.fin.be.ch/schemas/A7S/securityService/20071010/ZertSTSService");
			call.setParameter("alias", alias);
			call.setParameter("requestDate", toXmlDate(proof.getRequestDate()));
			call.setParameter("applicationName", proof.getApplicationName());
			
			// Base64 output consists of ASCII characters only, so decoding it as UTF-8 yields
			// exactly the encoded text.
			String base64Signature = new String(Base64.encodeBase64(proof.getSignature()), "UTF-8");
			call.setParameter("signature", base64Signature);
						
			call.execute();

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
	
	/**
	 * The Z pattern letter gives an offset without a colon, such as +0100, which toXmlDate
	 * rewrites to +01:00 for xsd:dateTime. The formatter uses the JVM's default time zone.
	 */
	private String toXmlDate(Date requestDate)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		String date = format.format(requestDate); //rfc822
	
		// Convert to xsd:dateTime format
		return date.substring(0, date.length()-2) + ":" + date.substring(date.length()-2);		
	}
	
	private static String parseRenewalToken(SimpleWebserviceCall call) throws XPathExpressionException
	{
		// An empty XPath result is turned into null, so callers test a missing renewal token with
		// a null check, as STSRenewerService does.
		String renewalToken = call.evalutateXPath("//bsts:RenewalToken");
		if (renewalToken.length() == 0)
		{
			renewalToken = null;
		}

		return renewalToken;
	}
}
