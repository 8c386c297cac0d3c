/*
 * Checks the two SAML validation handlers on SOAP envelopes that carry an assertion in
 * wsse:Security. JaxWsSamlValidationHandler sits in the handler chain of a Whoami endpoint. A
 * Dispatch in message mode sends whole envelopes, so the test controls the header, and the service
 * answers with the user name the handler put into the message context. JaxrpcSamlValidationHandler
 * is called directly on an Axis MessageContext. Accepted assertions must yield "anna@fin", while
 * unsigned or altered ones must be refused.
 */
package ch.fendenix.stvbe.security.saml.handler;

import ch.fenvolix.ste.samltestsupport.SAMLTestUtils;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.xml.namespace.QName;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.soap.SOAPFaultException;

import junit.framework.TestCase;

import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.server.AxisServer;
import org.opensaml.SAMLAssertion;

/**
 * The SAML check of JAX-WS (in the JAX-WS RI: a service published with the handler in its chain)
 * and of JAX-RPC (on Axis 1.4 messages), each on an envelope that carries the assertion in its
 * wsse:Security header.
 */
public class JaxWsAndJaxrpcHandlerTest extends TestCase {

	@WebService(serviceName = "Whoami", targetNamespace = "urn:test:whoami")
	public static class Whoami {
		/**
		 * The endpoint injects the context of the current call, where the handler left the user
		 * name.
		 */
		@Resource
		private WebServiceContext context;

		public String whoami() {
			return (String) context.getMessageContext().get(JaxWsSamlValidationHandler.PRINCIPAL_NAME_PROP);
		}
	}

	private static Map<String, String> config() {
		Map<String, String> config = new HashMap<String, String>();
		config.put("saml.certificate.resource.name", "/samltest.crt");
		return config;
	}

	private static String envelope(SAMLAssertion assertion) {
		return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Header>"
				+ "<wsse:Security xmlns:wsse=\"" + HandlerConstants.SECURITY_HEADER_QNAME.getNamespaceURI() + "\">"
				+ assertion.toString() + "</wsse:Security></soapenv:Header>"
				+ "<soapenv:Body><w:whoami xmlns:w=\"urn:test:whoami\"/></soapenv:Body></soapenv:Envelope>";
	}

	public void testJaxWsHandler() throws Exception {
		int port;
		// A socket on port 0 gets a free port, which is released again before the endpoint is
		// published on it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String address = "http://localhost:" + port + "/whoami";
		JaxWsSamlValidationHandler handler = new JaxWsSamlValidationHandler();
		handler.init(config());
		Endpoint endpoint = Endpoint.create(new Whoami());
		// The chain is set before publish, so the handler is in place for the first request.
		endpoint.getBinding().setHandlerChain(Collections.<Handler>singletonList(handler));
		endpoint.publish(address);
		try {
			Service service = Service.create(new QName("urn:test:whoami", "Whoami"));
			QName portName = new QName("urn:test:whoami", "WhoamiPort");
			service.addPort(portName, javax.xml.ws.soap.SOAPBinding.SOAP11HTTP_BINDING, address);
			Dispatch<Source> dispatch = service.createDispatch(portName, Source.class, Service.Mode.MESSAGE);

			Source answer = dispatch.invoke(new StreamSource(new StringReader(
					envelope(SAMLTestUtils.createADAssertion("anna@fin", true)))));
			StringWriter text = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(answer, new StreamResult(text));
			assertTrue(text.toString(), text.toString().contains(">anna@fin<"));

			// an envelope as written by hand or pretty-printed: line break and indent before the assertion
			String envelope = envelope(SAMLTestUtils.createADAssertion("anna@fin", true));
			// Position right after the '>' of the Security start tag. If "<wsse:Security
			// xmlns:wsse=\"...\">" ends at index n, afterSecurity is n + 1, and the line break and
			// tabs go in before the assertion. The handler must skip that whitespace text.
			int afterSecurity = envelope.indexOf('>', envelope.indexOf("<wsse:Security")) + 1;
			envelope = envelope.substring(0, afterSecurity) + "\n\t\t\t" + envelope.substring(afterSecurity);
			answer = dispatch.invoke(new StreamSource(new StringReader(envelope)));
			text = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(answer, new StreamResult(text));
			assertTrue(text.toString(), text.toString().contains(">anna@fin<"));

			// The name is changed after the assertion was made, so its content no longer matches
			// its signature and the handler must answer with a fault.
			String tampered = envelope(SAMLTestUtils.createADAssertion("anna@fin", true)).replace("anna@fin", "otto@fin");
			try {
				dispatch.invoke(new StreamSource(new StringReader(tampered)));
				fail("tampered assertion accepted");
			} catch (SOAPFaultException e) {
				// expected
			}
		} finally {
			endpoint.stop();
		}
	}

	public void testJaxrpcHandlerOnAxisMessage() throws Exception {
		JaxrpcSamlValidationHandler handler = new JaxrpcSamlValidationHandler();
		// HandlerInfo hands the JAX-RPC handler the same config map that init gives the JAX-WS
		// one.
		handler.init(new HandlerInfo(JaxrpcSamlValidationHandler.class, config(), null));

		MessageContext context = new MessageContext(new AxisServer());
		context.setRequestMessage(new Message(envelope(SAMLTestUtils.createADAssertion("anna@fin", true))));
		assertTrue(handler.handleRequest(context));
		assertEquals("anna@fin", context.getProperty(JaxrpcSamlValidationHandler.PRINCIPAL_NAME_PROP));

		// The same context is reused with a new request message. The refusal is expected as a
		// JAXRPCException, not as a false return.
		context.setRequestMessage(new Message(envelope(SAMLTestUtils.createADAssertion("anna@fin", false))));
		try {
			handler.handleRequest(context);
			fail("unsigned assertion accepted");
		} catch (javax.xml.rpc.JAXRPCException e) {
			// expected
		}
	}
}
