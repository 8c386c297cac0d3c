package ch.fenvolix.ste.stsintegration.webservice;

import ch.fenvolix.ste.stdobj.ApplicationInfo;
import ch.fenvolix.ste.stsintegration.IssuerException;
import ch.fenvolix.ste.stsintegration.simplewscall.RequestTemplateNotFoundException;
import ch.fenvolix.ste.stsintegration.simplewscall.SimpleWebserviceCall;

import java.net.URI;

import org.apache.commons.lang.Validate;
import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLException;
import org.w3c.dom.Element;

/**
 * Shared base for the security-service clients: it holds the endpoint, the Kerberos service name
 * and the application info sent with every call.
 */
class AbstractWebserviceBasedService
{
	private final String mServiceName;
	private final URI mWebserviceURI;
	private final ApplicationInfo mApplicationInfo;
	
	public AbstractWebserviceBasedService(URI webserviceURI, ApplicationInfo applicationInfo)
	{
		// Derives the Kerberos service name from the endpoint host, so the URI must have a host.
		this(getKerberosServiceName(webserviceURI), webserviceURI, applicationInfo);
	}

	public AbstractWebserviceBasedService(String serviceName, URI webserviceURI, ApplicationInfo applicationInfo)
	{
		// All three values are required; an empty service name is rejected too.
		Validate.notEmpty(serviceName);
		Validate.notNull(webserviceURI);
		Validate.notNull(applicationInfo);
		
		mServiceName = serviceName;
		mWebserviceURI = webserviceURI;
		mApplicationInfo = applicationInfo;
	}

	protected static String getKerberosServiceName(URI serviceURI)
	{
		String host = serviceURI.getHost();
		String service = "HTTP";
		return service + "/" + host;
	}

	/**
	 * Gets the Assertion element from a successful webservice call and converts it to a SAMLAssertion object.
	 * @param call The (successful) webservice call to gen the Assertion from
	 * @return The SAML assertion contained in the response.
	 * @throws IssuerException when the Assertion element is missing. An error from the Webservice should have been detected before
	 *             calling this method.
	 * @throws SAMLException
	 */
	protected static SAMLAssertion parseAssertion(SimpleWebserviceCall call) throws IssuerException, SAMLException
	{
		// Takes the element named "Assertion"; a response with no such element becomes an
		// IssuerException.
		Element samlAssertion = call.getElementByTagName("Assertion");
		if (samlAssertion == null)
		{
			throw new IssuerException("Malformed response: Missing Assertion element");
		}

		SAMLAssertion assertion = new SAMLAssertion(samlAssertion);
		
		// Serializes the assertion once right after parsing. A SAMLException raised here reaches
		// the caller as a token error instead of surfacing later.
		assertion.toString(); // result unused, called for its side effects
		
		return assertion;
	}
	
	/**
	 * @return The name of this service as it is known by the kerberos environment.
	 */
	public String getServiceName()
	{
		return mServiceName;
	}
	
	/**
	 * Create a new webservice call object for the given request template
	 * @param requestTemplateName The name of the request template to use for this call
	 * @return A configured SimpleWebserviceCall
	 * @throws IssuerException When the template is not found.
	 */
	protected SimpleWebserviceCall createCall(String requestTemplateName) throws IssuerException
	{
		Validate.notNull(requestTemplateName);
		
		try
		{
			// getClass() is passed with the template name, so the lookup uses the concrete
			// subclass, not this base class.
			SimpleWebserviceCall call = new SimpleWebserviceCall(mWebserviceURI, getClass(), requestTemplateName);
			setHeaders(call);
			
			return call;
		}
		catch (RequestTemplateNotFoundException e)
		{
			// This exception is thrown when the template file is not found
			throw new IssuerException("Fatal error: Request template " + e.getTemplateName() + " not found");
		}
	}
	
	/**
	 * Set the parameters that are common to all the calls made for this session/instance on the given call.
	 * @param call 
	 */
	private void setHeaders(SimpleWebserviceCall call)
	{
		// Every call carries application name, version and server as parameters, taken from the
		// same ApplicationInfo.
		call.setParameter("application", mApplicationInfo.getName());
		call.setParameter("version", mApplicationInfo.getVersion());
		call.setParameter("server", mApplicationInfo.getServer());
	}
}
