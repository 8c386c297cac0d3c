/*
 * Sends one SOAP request built from a classpath template to an HTTP(S) endpoint, then parses the
 * reply so it can be queried. The constructor loads the template, setParameter fills its
 * placeholders while the call is in the PREPARE state, and execute posts it and moves the object
 * to EXECUTED. The response getters, the XPath helpers and the fault helpers all require that
 * EXECUTED state. All XPath queries share one namespace context, which has the soap11 and soap12
 * prefixes bound from the start.
 */
package ch.fendenix.stvbe.security.saml.simplewscall;

import ch.fendenix.stvbe.security.saml.util.NamespaceContextImpl;
import ch.fendenix.stvbe.security.saml.util.StringUtils;
import ch.fendenix.stvbe.security.saml.util.Validate;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Webservice Call with SOAP Template and XPath
 */
public class SimpleWebserviceCall {
	
	/**
	 * Built on first use by getTrustAllSocketFactory and then reused by every instance in the JVM.
	 */
	private static SSLSocketFactory trustAllSocketFactory;
	
	/**
	 * The state only moves forward, from PREPARE to EXECUTED, so each instance performs at most
	 * one successful call.
	 */
	private enum State {
		PREPARE, EXECUTED
	}

	private final URI mUri;
	private State mState;
	private String mRequest;
	private Document mResponse;
	private String mResponseString;
	/**
	 * Every XPath created by getXPath uses this context, so prefixes added through addNamespace
	 * apply to all later queries.
	 */
	private NamespaceContextImpl mResponseNamespaceContext = new NamespaceContextImpl();
	/**
	 * Only read by execute, and only when the URL opens an HTTPS connection.
	 */
	private boolean sslCertifcateValidationDisabled;
	
	public void setSslCertifcateValidationDisabled(final boolean sslCertifcateValidationDisabled) {
		this.sslCertifcateValidationDisabled = sslCertifcateValidationDisabled;
	}
	public boolean isSslCertifcateValidationDisabled() {
		return sslCertifcateValidationDisabled;
	}
	
	/**
	 * Webservice Call
	 *
	 * @param webserviceURI The location of the Webservice endpoint
	 * @param caller The calling class (used for resolving the requestTemplate)
	 * @param requestTemplate The Webservice Request Template (from classpath)
	 * @throws RequestTemplateNotFoundException if the template isn't found
	 */
	public SimpleWebserviceCall(final URI webserviceURI, final Class<?> caller, final String requestTemplate)
			throws RequestTemplateNotFoundException {
		super();

		// These bindings let isResponseFault, getFaultMessage and getFirstFaultDetailElementName
		// address both SOAP versions without any setup by the caller.
		mResponseNamespaceContext.bindPrefixToNamespaceURI("soap11", "http://schemas.xmlsoap.org/soap/envelope/");
		mResponseNamespaceContext.bindPrefixToNamespaceURI("soap12", "http://www.w3.org/2003/05/soap-envelope");
		
		sslCertifcateValidationDisabled = false;
		
		Validate.notNull(webserviceURI);
		Validate.notNull(caller);
		Validate.notNull(requestTemplate);

		mUri = webserviceURI;
		// The template is read eagerly, so a missing resource fails here in the constructor rather
		// than later in execute.
		mRequest = readRequest(caller, requestTemplate);
		mState = State.PREPARE;
	}
	
	protected void assertState(final State should) {
		if (!should.equals(mState)) {
			throw new IllegalStateException("Wrong state " + mState + " instead of " + should);
		}
	}
	
	/**
	 * Replaces the placeholder with the value text as given. For example, name "user" and value
	 * "bob" turn "${user}" into "bob", and a null value puts in an empty string. It throws
	 * IllegalStateException once the call has been executed.
	 */
	public void setParameter(final String name, String value) {
		assertState(State.PREPARE);
		Validate.notNull(name);
		if (value == null) {
			value = "";
		}
		final String replace = "${" + name + "}";
		mRequest = StringUtils.replace(mRequest, replace, value);
	}
	
	protected String getRequest() {
		return mRequest;
	}
	
	/**
	 * Posts the request bytes as UTF-8 and parses the whole body into a DOM. The state changes to
	 * EXECUTED only after parsing succeeds, so a failed attempt leaves the object in PREPARE.
	 */
	public Document execute() {
		assertState(State.PREPARE);
		try {
			HttpURLConnection connection = (HttpURLConnection) mUri.toURL().openConnection();
			if (connection instanceof HttpsURLConnection && sslCertifcateValidationDisabled) {
				HttpsURLConnection httpsCon = (HttpsURLConnection) connection;
				httpsCon.setSSLSocketFactory(getTrustAllSocketFactory());
			}

			connection.setDoOutput(true);
			connection.setDoInput(true);
			OutputStream os = connection.getOutputStream();
			os.write(getRequest().getBytes("UTF-8"));

			connection.connect();

			InputStream is;
			// Servers usually return SOAP faults with status 500, and getInputStream throws for
			// that code, so that body is read from the error stream. Any other error status
			// surfaces as an IOException, and a 404 as a FileNotFoundException.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_INTERNAL_ERROR) {
				is = connection.getInputStream();
			} else {
				is = connection.getErrorStream();
			}
			try {
				String responseString = readStreamToString(is);
				// The text is kept so getResponseAsString can return it, and it is re-encoded as
				// UTF-8 bytes for the parser.
				mResponse = parseToDom(new ByteArrayInputStream(responseString.getBytes("UTF-8")));
				mResponseString = responseString;
				mState = State.EXECUTED;
				return mResponse;
			} finally {
				saveClose(is);
			}
		} catch (final ClassCastException e) {
			throw new WebserviceCallException("Unsupported URL, has to be HTTP(S)");
		} catch (final FileNotFoundException e) {
			throw new WebserviceCallException("URL " + mUri + " is possibly wrong, the URL was not found: " + e.getMessage());
		} catch (final IOException e) {
			throw new WebserviceCallException(e);
		}
	}
	
	public Document getResponse() {
		assertState(State.EXECUTED);
		return mResponse;
	}
	
	public String getResponseAsString() {
		assertState(State.EXECUTED);
		return mResponseString;
	}
	
	/**
	 * Goes through getResponse, so this method and every query helper below throw
	 * IllegalStateException before execute has succeeded.
	 */
	public Element getResponseElement() {
		return getResponse().getDocumentElement();
	}
	
	public void addNamespace(final String prefix, final String uri) {
		mResponseNamespaceContext.bindPrefixToNamespaceURI(prefix, uri);		
	}
	
	/**
	 * Returns the string value of the expression. Absolute paths still start at the document root,
	 * even though evaluation is relative to the root element.
	 */
	public String evalutateXPath(final String expression) throws XPathExpressionException {
		Validate.notNull(expression);
		return getXPath().evaluate(expression, getResponseElement());
	}
	
	/**
	 * Matches the tag name exactly as written, including any prefix, and returns the first match
	 * in document order, or null if there is none.
	 */
	public Element getElementByTagName(final String elementName) {
		Validate.notNull(elementName);
		NodeList elements = getResponseElement().getElementsByTagName(elementName);
		if (elements.getLength() == 0) {
			return null;
		}
		return (Element) elements.item(0);
	}

	/**
	 * Tries the SOAP 1.1 envelope first and then the SOAP 1.2 envelope. It returns true if either
	 * one has a Fault under Body.
	 */
	public boolean isResponseFault() throws XPathExpressionException {
		Node node = (Node) getXPath().evaluate("/soap11:Envelope/soap11:Body/soap11:Fault", getResponseElement(), XPathConstants.NODE);
		if (node == null) {
			node = (Node) getXPath().evaluate("/soap12:Envelope/soap12:Body/soap12:Fault", getResponseElement(), XPathConstants.NODE);
		}
		return node != null;
	}
	
	/**
	 * Tries four paths in turn, namespaced and unqualified for each SOAP version. For example, a
	 * SOAP 1.1 fault with an unqualified faultstring "Bad input" gives an empty string on the
	 * first path and "Bad input" on the second. A value that stays empty is returned as null.
	 */
	public String getFaultMessage() throws XPathExpressionException {
		String faultstring = getXPath().evaluate("/soap11:Envelope/soap11:Body/soap11:Fault/soap11:faultstring", getResponseElement());
		if (StringUtils.isEmpty(faultstring)) {
			faultstring = getXPath().evaluate("/soap11:Envelope/soap11:Body/soap11:Fault/faultstring", getResponseElement());
		}
		if (StringUtils.isEmpty(faultstring)) {
			faultstring = getXPath().evaluate("/soap12:Envelope/soap12:Body/soap12:Fault/soap12:faultstring", getResponseElement());
		}
		if (StringUtils.isEmpty(faultstring)) {
			faultstring = getXPath().evaluate("/soap12:Envelope/soap12:Body/soap12:Fault/faultstring", getResponseElement());
		}
		if (StringUtils.isEmpty(faultstring)) {
			return null;
		}
		return faultstring;
	}
	
	/**
	 * name() gives the qualified name of the first child element of detail, such as
	 * "ns1:ValidationError", using the same fallback order as getFaultMessage.
	 */
	public String getFirstFaultDetailElementName() throws XPathExpressionException {
		String name = getXPath().evaluate("name(/soap11:Envelope/soap11:Body/soap11:Fault/soap11:detail/*[1])", getResponseElement());
		if (StringUtils.isEmpty(name)) {
			name = getXPath().evaluate("name(/soap11:Envelope/soap11:Body/soap11:Fault/detail/*[1])", getResponseElement());
		}
		if (StringUtils.isEmpty(name)) {
			name = getXPath().evaluate("name(/soap12:Envelope/soap12:Body/soap12:Fault/soap12:detail/*[1])", getResponseElement());
		}
		if (StringUtils.isEmpty(name)) {
			name = getXPath().evaluate("name(/soap12:Envelope/soap12:Body/soap12:Fault/detail/*[1])", getResponseElement());
		}
		if (StringUtils.isEmpty(name)) {
			return null;
		}
		return name;
	}

	/**
	 * Creates a new XPath on each call, bound to the shared namespace context, so the current
	 * bindings always apply.
	 */
	private XPath getXPath() {
		XPath xpath = XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(mResponseNamespaceContext);
		return xpath;
	}

	/**
	 * Swallows close errors so that the cleanup in a finally block cannot replace the exception
	 * that is already in flight.
	 */
	private static void saveClose(final InputStream is) {
		try {
			is.close();
		} catch (final IOException e) {
			// ignore
		}
	}

	protected static Document parseToDom(final InputStream response) throws IOException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Namespace awareness is needed for the prefixed XPath queries to match SOAP elements.
			dbf.setNamespaceAware(true);
			// SOAP messages carry no DTD; refuse doctypes and external entities
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder builder = dbf.newDocumentBuilder();
			return builder.parse(response);
		} catch (final SAXException e) {
			throw new TechnicalWebserviceCallException("Malformed response: " + e.getMessage(), e);
		} catch (final ParserConfigurationException e) {
			throw new TechnicalWebserviceCallException("Invalid XML-Parser", e);
		}
	}

	private static String readRequest(final Class<?> caller, final String name) throws RequestTemplateNotFoundException {
		// Class.getResourceAsStream resolves the name relative to the caller's package unless the
		// name starts with a slash.
		InputStream is = caller.getResourceAsStream(name);
		if (is == null) {
			throw new RequestTemplateNotFoundException(name);
		}
		try {
			return readStreamToString(is);
		} catch (final IOException e) {
			throw new TechnicalWebserviceCallException("Error reading the template " + name, e);
		} finally {
			saveClose(is);
		}
	}

	/**
	 * Reads 1024-character chunks until end of stream and always decodes as UTF-8, whatever
	 * charset the server declares.
	 */
	private static String readStreamToString(final InputStream is) throws UnsupportedEncodingException, IOException {
		Validate.notNull(is, "no input stream");
		InputStreamReader reader = new InputStreamReader(is, "UTF-8");
		StringBuilder b = new StringBuilder();
		char[] buffer = new char[1024];
		int read;
		while ((read = reader.read(buffer)) != -1) {
			b.append(buffer, 0, read);
		}
		return b.toString();
	}
	
	private static SSLSocketFactory getTrustAllSocketFactory() {
		// Created lazily on the first HTTPS call that has certificate validation disabled, and
		// cached from then on.
		if (trustAllSocketFactory == null) {
			try {
				SSLContext sc = SSLContext.getInstance("SSL");
				X509TrustManager[] trustManagers = new X509TrustManager[] { new FakeTrustManager() };
				// Passing null key managers means the client presents no certificate of its own.
				// Initialization failures are rethrown as unchecked exceptions.
				sc.init(null, trustManagers, new SecureRandom());
				trustAllSocketFactory = sc.getSocketFactory();
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException("can't initialize SSL Socket Factory", e);
			} catch (KeyManagementException e) {
				throw new RuntimeException("can't initialize SSL Socket Factory", e);
			}		
		}
		return trustAllSocketFactory;
	}
	
}
