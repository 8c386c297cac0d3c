/*
 * Obtains an assertion that lets a batch process act as another user. getToken posts the batch
 * assertion's XML text and the target user name to the execute-as webservice through the
 * executeAsRequest.xml template. A SOAP fault becomes an IssuerException; otherwise the parsed
 * Assertion is returned without a renewal token.
 */
package ch.fenvolix.ste.stsintegration.webservice;

import ch.fenvolix.ste.stdobj.ApplicationInfo;
import ch.fenvolix.ste.stsintegration.IssuedToken;
import ch.fenvolix.ste.stsintegration.IssuerException;
import ch.fenvolix.ste.stsintegration.executeas.ExecuteAsIssuerService;
import ch.fenvolix.ste.stsintegration.simplewscall.SimpleWebserviceCall;
import ch.fenvolix.ste.stsintegration.simplewscall.WebserviceCallException;

import java.net.URI;

import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.lang.StringUtils;
import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLException;

/**
* Implementation of ExecuteAsIssuer sevice based on the webservice interface of the security service. This implementation does not
* hold any state on the call.
* 
*/
public class STSExecuteAsIssuerService extends AbstractWebserviceBasedService implements ExecuteAsIssuerService
{
	public STSExecuteAsIssuerService(String serviceName, URI webserviceURI, ApplicationInfo applicationInfo)
	{
		super(serviceName, webserviceURI, applicationInfo);
	}

	public STSExecuteAsIssuerService(URI webserviceURI, ApplicationInfo applicationInfo)
	{
		super(webserviceURI, applicationInfo);
	}

	public IssuedToken getToken(SAMLAssertion batchAssertion, String executeAsUser) throws IssuerException
	{
		// A null assertion, or a user name that is null or empty, fails here before any request is
		// sent. StringUtils.isEmpty treats null and "" alike.
		if(batchAssertion!=null && !StringUtils.isEmpty(executeAsUser))
		{
			try
			{
				SimpleWebserviceCall call = createCall("executeAsRequest.xml");
				// parseAssertion locates the Assertion element by tag name rather than by XPath,
				// so this prefix does not affect that lookup.
				call.addNamespace("rs", "http://sv.fin.be.ch/schemas/A7S/securityService/20080910/ExecuteAsSTSService");
				call.setParameter("executeAsUser", executeAsUser);
				call.setParameter("samlAssertion", batchAssertion.toString());
				
				call.execute();
	
				if (call.isResponseFault())
				{
					String faultMessage = call.getFaultMessage();
					throw new IssuerException("Webservice returned fault: " + (faultMessage != null ? faultMessage : "(no faultstring)"));
				}
	
				// Extract Assertion
				SAMLAssertion assertion = parseAssertion(call);
				
				// Because the renewal token is null, STSRenewerService rejects this token with
				// NotRenewableTokenException.
				return new IssuedToken(assertion, null);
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
		else
		{
			throw new IssuerException("Batch Assertion und executeAsUser muss vorhanden sein");
		}
	}
}
