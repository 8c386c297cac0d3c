/*
 * Checks CxfSamlValidationInterceptor on a CXF SoapMessage that has already passed
 * WSS4JInInterceptor, as a message would on an endpoint. A signed assertion is expected to be
 * accepted and its user stored on the message. An unsigned one must end in a CXF Fault.
 */
package ch.fendenix.stvbe.security.saml.handler;

import ch.fenvolix.ste.samltestsupport.SAMLTestUtils;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;

import junit.framework.TestCase;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.ExchangeImpl;
import org.apache.cxf.message.MessageImpl;
import org.apache.cxf.ws.security.wss4j.WSS4JInInterceptor;
import org.opensaml.SAMLAssertion;

/**
 * The CXF interceptor after CXF 2.2's WSS4JInInterceptor (action SAMLTokenUnsigned), on an
 * incoming SOAP message that carries the assertion in its wsse:Security header.
 */
public class CxfSamlValidationInterceptorTest extends TestCase {

	/**
	 * Builds the envelope as text with the assertion inside wsse:Security, parses it with SAAJ
	 * into the message's SOAPMessage content, and runs WSS4J over it with the SAMLTokenUnsigned
	 * action. The WSS4J results are then on the message when the interceptor under test reads
	 * them.
	 */
	private static SoapMessage incoming(SAMLAssertion assertion) throws Exception {
		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Header>"
				+ "<wsse:Security xmlns:wsse=\"" + HandlerConstants.SECURITY_HEADER_QNAME.getNamespaceURI() + "\">"
				+ assertion.toString() + "</wsse:Security></soapenv:Header><soapenv:Body/></soapenv:Envelope>";
		SoapMessage msg = new SoapMessage(new MessageImpl());
		msg.setExchange(new ExchangeImpl());
		msg.setContent(SOAPMessage.class,
				MessageFactory.newInstance().createMessage(null, new ByteArrayInputStream(envelope.getBytes("UTF-8"))));
		new WSS4JInInterceptor(Collections.<String, Object>singletonMap("action", "SAMLTokenUnsigned")).handleMessage(msg);
		return msg;
	}

	public void testAssertionCheckedAfterWss4j() throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		config.put("saml.certificate.resource.name", "/samltest.crt");
		CxfSamlValidationInterceptor interceptor = new CxfSamlValidationInterceptor(config);

		SoapMessage msg = incoming(SAMLTestUtils.createADAssertion("anna@fin", true));
		interceptor.handleMessage(msg);
		// The user of the accepted assertion is left on the message under PRINCIPAL_NAME_PROP.
		assertEquals("anna@fin", msg.get(CxfSamlValidationInterceptor.PRINCIPAL_NAME_PROP));

		try {
			interceptor.handleMessage(incoming(SAMLTestUtils.createADAssertion("anna@fin", false)));
			fail("unsigned assertion accepted");
		} catch (Fault e) {
			// expected
		}
	}
}
