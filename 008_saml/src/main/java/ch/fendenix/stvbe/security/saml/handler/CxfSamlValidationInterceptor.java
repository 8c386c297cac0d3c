package ch.fendenix.stvbe.security.saml.handler;

import ch.fendenix.stvbe.security.saml.handler.extract.SamlAssertionExtractor;
import ch.fendenix.stvbe.security.saml.handler.extract.Wss4jAssertionExtractor;
import ch.fendenix.stvbe.security.saml.handler.util.SamlValidationException;
import ch.fendenix.stvbe.security.saml.handler.util.SamlValidationResult;
import ch.fendenix.stvbe.security.saml.handler.util.SamlValidationUtil;
import ch.fendenix.stvbe.security.saml.verify.SamlAssertionVerifier;
import ch.fendenix.stvbe.security.saml.verify.SamlAssertionVerifierFactory;

import java.util.Map;
import java.util.Vector;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.apache.ws.security.handler.WSHandlerConstants;
import org.apache.ws.security.handler.WSHandlerResult;

/**
 * CXF interceptor for validating SAML assertions.
 *
 * Reads the assertion from the WSS4J receive results.
 */
public class CxfSamlValidationInterceptor extends AbstractSoapInterceptor {

	/** Name under which the principal name is stored into the message context */
	public static final String PRINCIPAL_NAME_PROP = "saml.principal.name";

	/** Name under which the SAML Assertion is stored into the message context */
	public static final String ASSERTION_PROP = "saml.assertion";

	/** Verifier used to verify the assertion */
	private SamlAssertionVerifier verifier;

	/**
	 * SAML Validation happens in the pre-protocol phase.
	 */
	public CxfSamlValidationInterceptor() {
		// The phase name fixes where CXF runs this interceptor. The WSS4J receive results read
		// below must already be in the message by then.
		super("pre-protocol");
	}

	public CxfSamlValidationInterceptor(Map<String, String> properties) {
		this();
		setProperties(properties);
	}

	/**
	 * Used to configure the assertion verifier.
	 */
	public void setProperties(Map<String, String> config) {
		// Each call replaces the verifier. A factory failure is thrown to the caller and leaves
		// the previous verifier in place.
		verifier =
			SamlAssertionVerifierFactory.getInstance().createVerifier(config);
	}

	/**
	 * @return a Wss4jAssertionProvider that returns the assertion from the WSS4J
	 * result vector.
	 */
	@SuppressWarnings("unchecked")
	protected SamlAssertionExtractor getAssertionProvider(SoapMessage msg) {
		// This is null when no WSS4J results were stored; the extractor receives it as is.
		Vector<WSHandlerResult> result =
			(Vector<WSHandlerResult>) msg.get(WSHandlerConstants.RECV_RESULTS);
		return new Wss4jAssertionExtractor(result);
	}

	/** Validate the SAML assertion and store it into the message. */
	@Override
	public void handleMessage(SoapMessage msg) throws Fault {
		// A missing configuration is raised as IllegalStateException, not as a Fault.
		if (verifier == null) {
			throw new IllegalStateException("configuration not set");
		}

		try {
			SamlAssertionExtractor provider = getAssertionProvider(msg);
			SamlValidationResult result =
				SamlValidationUtil.validate(provider, verifier);
			// Later interceptors and the service read the assertion and principal under these
			// keys.
			msg.put(ASSERTION_PROP, result.getAssertion());
			msg.put(PRINCIPAL_NAME_PROP, result.getPrincipalName());
		} catch (SamlValidationException e) {
			// Only validation errors become a Fault; runtime exceptions leave unwrapped.
			throw new Fault(e);
		}
	}
}
