package ch.fendenix.stvbe.security.saml.handler;

import ch.fendenix.stvbe.security.saml.handler.extract.SamlAssertionExtractor;
import ch.fendenix.stvbe.security.saml.handler.extract.SoapMsgAssertionExtractor;
import ch.fendenix.stvbe.security.saml.handler.util.SamlValidationException;
import ch.fendenix.stvbe.security.saml.handler.util.SamlValidationResult;
import ch.fendenix.stvbe.security.saml.handler.util.SamlValidationUtil;
import ch.fendenix.stvbe.security.saml.verify.SamlAssertionVerifier;
import ch.fendenix.stvbe.security.saml.verify.SamlAssertionVerifierFactory;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JAX-WS Handler for verifying SAML assertions.
 *
 */
public class JaxWsSamlValidationHandler implements
		SOAPHandler<SOAPMessageContext> {

	/** Name under which the principal name is stored into the message context */
	public static final String PRINCIPAL_NAME_PROP = "saml.principal.name";

	/** Name under which the SAML Assertion is stored into the message context */
	public static final String ASSERTION_PROP = "saml.assertion";

	private static final Log log =
		LogFactory.getLog(JaxWsSamlValidationHandler.class);

	/** Security Header */
	private static final Set<QName> HEADERS = Collections
			.singleton(HandlerConstants.SECURITY_HEADER_QNAME);

	/** Assertion verifier */
	private SamlAssertionVerifier verifier;

	@Override
	public Set<QName> getHeaders() {
		// Declaring the WS-Security header lets JAX-WS treat a mustUnderstand security header as
		// handled by this handler.
		return HEADERS;
	}

	/**
	 * This method is NOT invoked from JAX-WS.
	 * Used from outside to configure the Handler.
	 *
	 * @param config The configuration properties the handler has.
	 */
	public void init(Map<String, String> config) {
		// A failure here is only logged. The verifier keeps its earlier value, so if none was set,
		// every inbound message later fails with IllegalStateException.
		try {
			verifier = SamlAssertionVerifierFactory.getInstance().createVerifier(config);
			log.debug("SAML Handler configured. running in native mode.");
		} catch (RuntimeException e) {
			log.error("Handler initialization failed", e);
		}
	}

	/**
	 * Outbound messages pass unchanged; inbound messages are validated.
	 * A message without {@link MessageContext#MESSAGE_OUTBOUND_PROPERTY} counts as inbound.
	 */
	@Override
	public boolean handleMessage(SOAPMessageContext ctx) {
		// Outbound messages and faults pass unchanged; only inbound messages are validated.
		if (isOutboundMessage(ctx)) {
			return true;
		}
		return handleRequest(ctx);
	}

	private boolean handleRequest(SOAPMessageContext msgCtx) {
		log.trace("Starting SAML Valdiation");
		if (verifier == null) {
			throw new IllegalStateException("configuration not set");
		}

		try {
			SamlAssertionExtractor provider = getAssertionProvider(msgCtx);
			SamlValidationResult result =
				SamlValidationUtil.validate(provider, verifier);
			msgCtx.put(ASSERTION_PROP, result.getAssertion());
			msgCtx.put(PRINCIPAL_NAME_PROP, result.getPrincipalName());
			// Without APPLICATION scope these properties stay in handler scope and are hidden from
			// the endpoint.
			msgCtx.setScope(ASSERTION_PROP, MessageContext.Scope.APPLICATION);
			msgCtx.setScope(PRINCIPAL_NAME_PROP, MessageContext.Scope.APPLICATION);
			log.trace("SAML Valdiation finished");
			return true;
		} catch (RuntimeException e) {
			log.info("SAML Validation failed", e);
			throw e;
		} catch (SamlValidationException e) {
			log.error("SAML Validation failed", e);
			throw new RuntimeException("SAML validation failed", e);
		}
	}

	/** Load the SAML Assertion directly from the message header */
	protected SamlAssertionExtractor getAssertionProvider(SOAPMessageContext context) {
		return new SoapMsgAssertionExtractor(context.getMessage());
	}

	@Override
	public boolean handleFault(SOAPMessageContext msg) {
		return true;
	}

	@Override
	public void close(MessageContext msg) {
	}

	// Helper
	private boolean isOutboundMessage(MessageContext ctx) {
		Boolean b =
			(Boolean) ctx.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
		// A context without the direction flag is treated as inbound and is therefore validated.
		if (b == null) {
			return false;
		}
		return b;
	}

}
