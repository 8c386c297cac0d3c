/*
 * Loads a UTF-8 SOAP request template from the caller's classpath and fills its ${name}
 * placeholders. It POSTs the text over HTTP and parses the reply into a namespace-aware DOM that
 * can be queried with XPath or by tag name. A PREPARE/EXECUTED state enforces the call order:
 * setParameter and execute work only before a successful execute, and the response accessors work
 * only after it. Each instance therefore performs one call. XPath queries share one namespace
 * context that already binds the soap11 and soap12 prefixes.
 */
package ch.fenvolix.ste.stsintegration.simplewscall;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class calls SOAP-Webservices in a simple way. It reads a
 * SOAP-Request template with substitution and sends this
 * request to the SOAP-Server. The response will be parsed and is available
 * as xpath expressions.
 *  
 */
public class SimpleWebserviceCall
{
	/**
	 * An instance starts in PREPARE and moves to EXECUTED only after a response has been parsed;
	 * no path leads back.
	 */
	private static enum State {PREPARE, EXECUTED};
	
	private final URI mUri;

	private State mState;

	private String mRequest;

	private Document mResponse;

	private String mResponseString;

	/**
	 * The soap11 and soap12 prefixes are registered here, and isResponseFault and getFaultMessage
	 * depend on them.
	 */
	private NamespaceContextImpl mResponseNamespaceContext = new NamespaceContextImpl();

	public SimpleWebserviceCall(URI webserviceURI, Class<?> caller, String requestTemplate) throws RequestTemplateNotFoundException
	{
		mResponseNamespaceContext.addNamespace("soap11", "http://schemas.xmlsoap.org/soap/envelope/");
		mResponseNamespaceContext.addNamespace("soap12", "http://www.w3.org/2003/05/soap-envelope");
		
		Validate.notNull(webserviceURI);
		Validate.notNull(caller);
		Validate.notNull(requestTemplate);
		
		mUri = webserviceURI;
		// Class.getResourceAsStream resolves the name relative to the caller's package unless it
		// starts with "/".
		mRequest = readRequest(caller, requestTemplate);
		mState = State.PREPARE;
	}

	protected void assertState(State should)
	{
		if (!should.equals(mState))
		{
			throw new IllegalStateException("Wrong state " + mState + " instead of " + should);
		}
	}
	
	/**
	 * Every occurrence of ${name} is replaced, and a null value becomes an empty string. For
	 * example, "<u>${user}</u>" with ("user","bob") becomes "<u>bob</u>". The value is inserted
	 * verbatim, so it must already be valid XML at its position. Placeholders that are never set
	 * stay in the request literally.
	 */
	public void setParameter(String name, String value)
	{
		assertState(State.PREPARE);
		Validate.notNull(name);
		if (value == null)
		{
			value = "";
		}
		String replace = "${" + name + "}";
		mRequest = StringUtils.replace(mRequest, replace, value);
	}

	protected String getRequest() {
		return mRequest;
	}
	
	public Document execute()
	{
		assertState(State.PREPARE);
		try
		{
			// A non-HTTP URL yields a connection that fails this cast, and the ClassCastException
			// is turned into a WebserviceCallException below.
			HttpURLConnection connection = (HttpURLConnection) mUri.toURL().openConnection();
			
			connection.setDoOutput(true);
			connection.setDoInput(true);

			// Send request
			OutputStream os = connection.getOutputStream();
			// Writing a body after setDoOutput(true) makes HttpURLConnection send a POST. The
			// request is encoded as UTF-8.
			os.write(getRequest().getBytes("UTF-8"));
			
			connection.connect();

			InputStream is; 
			// SOAP faults come back with status 500, and getInputStream would throw for that
			// status, so the body is read from the error stream to keep the fault parseable. Other
			// error statuses still throw here; a 404, for example, surfaces as
			// FileNotFoundException.
			if (connection.getResponseCode() != 500)
			{
				is = connection.getInputStream();
			} else
			{
				// Error
				is = connection.getErrorStream();
			}
			try
			{
				String responseString = readStreamToString(is);
				// The text is decoded as UTF-8 and re-encoded as UTF-8 for the parser, so the
				// stored string and the DOM come from the same characters.
				mResponse = parseToDom(new ByteArrayInputStream(responseString.getBytes("UTF-8")));
				mResponseString = responseString;
				// The state changes only after parsing succeeds. If parsing throws, the instance
				// stays in PREPARE.
				mState = State.EXECUTED;
				return mResponse;
			} finally
			{
				saveClose(is);
			}
		} catch (ClassCastException e)
		{
			throw new WebserviceCallException("Unsupported URL, has to be HTTP(S)");
		}catch (FileNotFoundException e)
		{
			throw new WebserviceCallException("URL " + mUri + " is possibly wrong, the URL was not found: " + e.getMessage());
		}catch (IOException e)
		{
			throw new WebserviceCallException(e);
        }
	}
	
    public Document getResponse()
    {
    	assertState(State.EXECUTED);
    	return mResponse;
	}

	public String getResponseAsString()
	{
		assertState(State.EXECUTED);
		return mResponseString;
	}
	
    /**
     * getResponse does the state check, so every query method below throws IllegalStateException
     * before execute.
     */
    public Element getResponseElement()
    {
    	return getResponse().getDocumentElement();
    }
    
    /**
     * Register extra prefixes before evaluating XPath that uses them; this works in either state.
     */
    public void addNamespace(String prefix, String uri)
    {
    	mResponseNamespaceContext.addNamespace(prefix, uri);
    }
    
	/**
	 * The expression is evaluated against the document element, and the result is its string
	 * value. A path that matches nothing gives an empty string.
	 */
	public String evalutateXPath(String expression) throws XPathExpressionException
	{
		Validate.notNull(expression);
		return getXPath().evaluate(expression, getResponseElement());
	}

	/**
	 * This matches the tag name as written in the document, including any prefix. It searches only
	 * descendants of the root element and returns the first match in document order, or null.
	 */
	public Element getElementByTagName(String elementName)
	{
		Validate.notNull(elementName);
		NodeList elements = getResponseElement().getElementsByTagName(elementName);
		if (elements.getLength() == 0)
		{
			return null;
		}
		
		return (Element)elements.item(0);
	}
	
	public boolean isResponseFault() throws XPathExpressionException
	{
		Node node = (Node) getXPath().evaluate("/soap11:Envelope/soap11:Body/soap11:Fault", getResponseElement(), XPathConstants.NODE);
		if (node == null)
		{
			node = (Node) getXPath().evaluate("/soap12:Envelope/soap12:Body/soap12:Fault", getResponseElement(), XPathConstants.NODE);
		}
		return node != null;
	}
	
	/**
	 * SOAP 1.1 is tried before 1.2, and within each version a qualified faultstring before an
	 * unqualified one. An empty result counts as missing, so the method returns null instead of
	 * "".
	 */
	public String getFaultMessage() throws XPathExpressionException
	{
		String faultstring = getXPath().evaluate("/soap11:Envelope/soap11:Body/soap11:Fault/soap11:faultstring", getResponseElement());
		if (StringUtils.isEmpty(faultstring))
		{
			faultstring = getXPath().evaluate("/soap11:Envelope/soap11:Body/soap11:Fault/faultstring", getResponseElement());
		}
		if (StringUtils.isEmpty(faultstring))
		{
			faultstring = getXPath().evaluate("/soap12:Envelope/soap12:Body/soap12:Fault/soap12:faultstring", getResponseElement());
		}
		if (StringUtils.isEmpty(faultstring))
		{
			faultstring = getXPath().evaluate("/soap12:Envelope/soap12:Body/soap12:Fault/faultstring", getResponseElement());
		}
		if (StringUtils.isEmpty(faultstring))
		{
			return null;
		}
		return faultstring;
	}
	
	private XPath getXPath()
	{
		// Each call builds a new XPath object, and every one of them shares the same namespace
		// context.
		XPath xpath = XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(mResponseNamespaceContext);
		return xpath;
	}
	
	/**
	 * Close failures are swallowed, so cleanup never masks the original result or exception.
	 */
	private static void saveClose(InputStream is)
	{
		try
		{
			is.close();
		} catch (IOException e)
		{
			// We ignore this
		}
	}

	protected static Document parseToDom(InputStream response) throws IOException
    {
		try
		{
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        // Namespace awareness is required for the prefixed soap11 and soap12 XPath expressions
	        // to match.
	        dbf.setNamespaceAware(true);
	        // SOAP messages carry no DTD; rejecting it blocks external entities
	        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        DocumentBuilder builder;
			builder = dbf.newDocumentBuilder();
	        return builder.parse(response);
		} catch (SAXException e)
		{
			// Parse errors become unchecked exceptions, so callers of execute see no checked
			// SAXException.
			throw new TechnicalWebserviceCallException("Malformed response: " + e.getMessage(), e);
		} catch (ParserConfigurationException e)
		{
			throw new TechnicalWebserviceCallException("Invalid XML-Parser", e);
		}
    }
	
	private static String readRequest(Class<?> caller, String name) throws RequestTemplateNotFoundException
    {
		InputStream is = caller.getResourceAsStream(name);
    	if (is == null)
    	{
    		throw new RequestTemplateNotFoundException(name);
    	}
		try
    	{
			return readStreamToString(is);
    	} catch (IOException e)
    	{
    		throw new TechnicalWebserviceCallException("Error reading the template " + name, e); 
    	}finally
    	{
    		saveClose(is);
    	}
    }

	private static String readStreamToString(InputStream is)
			throws UnsupportedEncodingException, IOException
	{
		Validate.notNull(is, "no input stream");
		InputStreamReader reader = new InputStreamReader(is, "UTF-8");
		StringBuilder b = new StringBuilder();
		char[] buffer = new char[1024];
		int read;
		// The stream is read in 1024-character chunks until read returns -1, which signals end of
		// stream.
		while ((read = reader.read(buffer)) != -1)
		{
			b.append(buffer, 0, read);
		}
		return b.toString(); 
	}
}
