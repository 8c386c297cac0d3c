package ch.fendenix.stvbe.security.saml.handler;

import ch.fendenix.stvbe.security.saml.handler.extract.SamlAssertionExtractor;
import ch.fendenix.stvbe.security.saml.handler.extract.Wss4jAssertionExtractor;
import ch.fendenix.stvbe.security.saml.handler.util.SamlValidationResult;
import ch.fendenix.stvbe.security.saml.handler.util.SamlValidationUtil;
import ch.fendenix.stvbe.security.saml.verify.SamlAssertionVerifier;
import ch.fendenix.stvbe.security.saml.verify.SamlAssertionVerifierFactory;

import java.util.Properties;
import java.util.Vector;

import org.apache.ws.security.handler.WSHandlerConstants;
import org.apache.ws.security.handler.WSHandlerResult;
import org.codehaus.xfire.MessageContext;
import org.codehaus.xfire.handler.AbstractHandler;

/**
 * Handler for verifying SAML assertions.
 *
 *
 */
public class XFireSamlValidationHandler extends AbstractHandler {

	/** Assertion verifier */
	private SamlAssertionVerifier verifier;

	/** Name under which the principal name is stored into the message context */
	public static final String PRINCIPAL_NAME_PROP = "saml.principal.name";

	/** Name under which the SAML Assertion is stored into the message context */
	public static final String ASSERTION_PROP = "saml.assertion";

	/**
	 * The verifier stays unset until setProperties runs; until then, invoke throws
	 * IllegalStateException.
	 */
	public XFireSamlValidationHandler() {
	}

	public XFireSamlValidationHandler(Properties config) {
		setProperties(config);
	}

	/**
	 * Used to configure the assertion verifier.
	 */
	public void setProperties(Properties config) {
		// Each call replaces the verifier. A factory failure is thrown to the caller and leaves
		// the previous verifier in place.
		verifier =
			SamlAssertionVerifierFactory.getInstance().createVerifier(config);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void invoke(MessageContext context) throws Exception {
		if (verifier == null) {
			throw new IllegalStateException("configuration not set");
		}

		// Nothing is caught here. Validation errors leave invoke as they are, which its throws
		// Exception clause allows.
		SamlAssertionExtractor provider = getAssertionProvider(context);
		SamlValidationResult result =
			SamlValidationUtil.validate(provider, verifier);
		context.setProperty(ASSERTION_PROP, result.getAssertion());
		context.setProperty(PRINCIPAL_NAME_PROP, result.getPrincipalName());
	}

	/**
	 * @return a Wss4jAssertionProvider that returns the assertion from the WSS4J
	 * result vector.
	 */
	@SuppressWarnings("unchecked")
	protected SamlAssertionExtractor getAssertionProvider(MessageContext context) {
		// A WSS4J handler must run earlier in the chain and store its results. Otherwise this is
		// null and is handed to the extractor as is.
		Vector<WSHandlerResult> result =
			(Vector<WSHandlerResult>) context.getProperty(WSHandlerConstants.RECV_RESULTS);
		return new Wss4jAssertionExtractor(result);
	}

}
