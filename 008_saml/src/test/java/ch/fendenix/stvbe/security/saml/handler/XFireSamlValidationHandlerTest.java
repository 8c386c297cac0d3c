/*
 * Runs a SAML round trip through XFire's local transport. The client sends the assertion held as
 * credential on the JBoss security association, and the service validates it before the call.
 * setUp builds the service with its in handlers and the client proxy with its out handlers; the
 * tests only set the credential and call whoami. A signed assertion is expected to yield its user,
 * while an unsigned one or none at all must end in a fault.
 */
package ch.fendenix.stvbe.security.saml.handler;

import ch.fendenix.stvbe.security.saml.wss4j.WSS4JOptionalInHandler;
import ch.fendenix.stvbe.security.saml.wss4j.WSS4JOptionalOutHandler;
import ch.fenvolix.ste.samltestsupport.SAMLTestUtils;

import java.util.Properties;

import junit.framework.TestCase;

import org.codehaus.xfire.MessageContext;
import org.codehaus.xfire.XFire;
import org.codehaus.xfire.XFireFactory;
import org.codehaus.xfire.client.Client;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.codehaus.xfire.service.invoker.BeanInvoker;
import org.codehaus.xfire.util.dom.DOMInHandler;
import org.codehaus.xfire.util.dom.DOMOutHandler;
import org.jboss.security.SecurityAssociation;

/**
 * SAML through XFire (local transport): the client's WSS4JOptionalOutHandler sends the caller's
 * assertion on (PassthroughSamlIssuer, credential of the JBoss security association), the
 * service's WSS4JOptionalInHandler reads the security header and XFireSamlValidationHandler
 * verifies the assertion against the certificate and hands on its user.
 */
public class XFireSamlValidationHandlerTest extends TestCase {

	public interface Whoami {
		/**
		 * The client passes null. On the service side the parameter holds the call's
		 * MessageContext, where the validation handler stored the user.
		 */
		String whoami(MessageContext context);
	}

	public static class WhoamiImpl implements Whoami {
		public String whoami(MessageContext context) {
			return (String) context.getProperty(XFireSamlValidationHandler.PRINCIPAL_NAME_PROP);
		}
	}

	private Whoami client;

	@Override
	protected void setUp() throws Exception {
		XFire xfire = XFireFactory.newInstance().getXFire();
		Service service = new ObjectServiceFactory(xfire.getTransportManager()).create(Whoami.class, "Whoami",
				"urn:test:whoami", null);
		service.setInvoker(new BeanInvoker(new WhoamiImpl()));
		Properties in = new Properties();
		in.setProperty("action", WSS4JOptionalInHandler.OPTIONAL_SECURITY);
		Properties saml = new Properties();
		saml.setProperty("saml.certificate.resource.name", "/samltest.crt");
		// DOMInHandler comes first and provides the DOM the WSS4J handler reads. The SAML check is
		// added last, after the security header has been processed.
		service.addInHandler(new DOMInHandler());
		service.addInHandler(new WSS4JOptionalInHandler(in));
		service.addInHandler(new XFireSamlValidationHandler(saml));
		xfire.getServiceRegistry().register(service);

		client = (Whoami) new XFireProxyFactory(xfire).create(service, "xfire.local://Whoami");
		Properties out = new Properties();
		// SAMLTokenUnsigned puts the assertion into the header unsigned. The properties file names
		// the issuer, which takes the credential from the association.
		out.setProperty("action", "SAMLTokenUnsigned");
		out.setProperty("samlPropFile", "passthrough-saml.properties");
		Client.getInstance(client).addOutHandler(new WSS4JOptionalOutHandler(out));
		Client.getInstance(client).addOutHandler(new DOMOutHandler());
	}

	@Override
	protected void tearDown() {
		// Clears the association, where the credential set by a test would otherwise stay.
		SecurityAssociation.clear();
	}

	public void testAssertionPassedOnAndChecked() throws Exception {
		SecurityAssociation.setCredential(SAMLTestUtils.createADAssertion("anna@fin", true));
		assertEquals("anna@fin", client.whoami(null));
	}

	/** an unsigned assertion, and a call without any (the out handler then sends no header) */
	public void testRefusesUnsignedAndMissingAssertion() throws Exception {
		SecurityAssociation.setCredential(SAMLTestUtils.createADAssertion("anna@fin", false));
		try {
			client.whoami(null);
			fail("unsigned assertion accepted");
		} catch (RuntimeException e) {
			// expected: SOAP fault
		}
		// With no credential the out handler sends no header, so the check finds no assertion and
		// its fault text names that.
		SecurityAssociation.clear();
		try {
			client.whoami(null);
			fail("call without assertion accepted");
		} catch (RuntimeException e) {
			assertTrue(String.valueOf(e.getMessage()), String.valueOf(e.getMessage()).contains("SAML Assertion may not be null"));
		}
	}
}
