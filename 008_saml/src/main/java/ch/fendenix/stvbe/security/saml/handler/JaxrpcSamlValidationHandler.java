/*
 * Validates the SAML assertion in inbound JAX-RPC SOAP requests and puts the assertion and
 * principal name into the message context for later handlers or the endpoint. init builds the
 * verifier from the handler configuration and reads the bridge-mode flag. handleRequest picks an
 * extractor, passes it with the verifier to SamlValidationUtil.validate, then stores the result.
 * In bridge mode the assertion comes from WSS4J receive results that must already be in the
 * context; otherwise it is read from the SOAP message itself.
 */
package ch.fendenix.stvbe.security.saml.handler;

import ch.fendenix.stvbe.security.saml.handler.extract.SamlAssertionExtractor;
import ch.fendenix.stvbe.security.saml.handler.extract.SoapMsgAssertionExtractor;
import ch.fendenix.stvbe.security.saml.handler.extract.Wss4jAssertionExtractor;
import ch.fendenix.stvbe.security.saml.handler.util.SamlValidationException;
import ch.fendenix.stvbe.security.saml.handler.util.SamlValidationResult;
import ch.fendenix.stvbe.security.saml.handler.util.SamlValidationUtil;
import ch.fendenix.stvbe.security.saml.verify.SamlAssertionVerifier;
import ch.fendenix.stvbe.security.saml.verify.SamlAssertionVerifierFactory;

import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ws.security.handler.WSHandlerConstants;
import org.apache.ws.security.handler.WSHandlerResult;

/**
 *
 * JAX-RPC Handler that validates the existence of a SAML assertion in the WS
 * security header.
 *
 *
 */
public class JaxrpcSamlValidationHandler extends GenericHandler {

	/** Name under which the principal name is stored into the message context */
	public static final String PRINCIPAL_NAME_PROP = "saml.principal.name";

	/** Name under which the SAML Assertion is stored into the message context */
	public static final String ASSERTION_PROP = "saml.assertion";

	private static final Log log =
		LogFactory.getLog(JaxrpcSamlValidationHandler.class);

	/** Security Header */
	private static final QName[] HEADERS =
		new QName[] { HandlerConstants.SECURITY_HEADER_QNAME };

	/** Assertion verifier */
	private SamlAssertionVerifier verifier;

	/** Toggle for wss4j bridge mode */
	private boolean wss4jBridgeMode;

	@Override
	public QName[] getHeaders() {
		// Reports the WS-Security header as one this handler processes.
		return HEADERS;
	}

	@Override
	public void init(HandlerInfo handlerInfo) {
		try {
			super.init(handlerInfo);

			@SuppressWarnings("unchecked")
			Map<String, String> config = handlerInfo.getHandlerConfig();
			// If the factory throws, the catch below only logs it, so verifier stays null and
			// every later request fails with IllegalStateException.
			verifier = SamlAssertionVerifierFactory.getInstance().createVerifier(config);

			// parseBoolean gives false for a missing key or any value other than "true" in any
			// case, so native mode is the default.
			wss4jBridgeMode =
				Boolean.parseBoolean(config.get("saml.wss4j.bridge"));

			if (wss4jBridgeMode) {
				log.debug("SAML Handler configured. running in WSS4J bridge mode.");
			} else {
				log.debug("SAML Handler configured. running in native mode.");
			}
		} catch (RuntimeException e) {
			log.error("Handler initialization failed", e);
		}
	}

	@Override
	public boolean handleRequest(MessageContext msgCtx) {
		log.trace("Starting SAML Valdiation");
		if (verifier == null) {
			throw new IllegalStateException("configuration not set");
		}
		try {
			// A context that is not a SOAPMessageContext throws ClassCastException here, which the
			// first catch logs and rethrows.
			SOAPMessageContext soapCtx = (SOAPMessageContext)msgCtx;

			SamlAssertionExtractor provider = getAssertionProvider(soapCtx);
			SamlValidationResult result =
				SamlValidationUtil.validate(provider, verifier);
			// These keys hold the same strings as in the CXF, JAX-WS and XFire handlers, so
			// readers can use one name on any stack.
			msgCtx.setProperty(ASSERTION_PROP, result.getAssertion());
			msgCtx.setProperty(PRINCIPAL_NAME_PROP, result.getPrincipalName());

			log.trace("SAML Valdiation finished");
			return true;
		} catch (RuntimeException e) {
			log.info("SAML Validation failed", e);
			throw e;
		} catch (SamlValidationException e) {
			log.error("SAML Validation failed", e);
			// Wrapping the checked exception in the unchecked JAXRPCException lets it leave
			// handleRequest.
			throw new JAXRPCException("SAML validation failed", e);
		}
	}

	/** Load the SAML Assertion either from the SAAJ or the WSS4J_Bridge Mode. */
	@SuppressWarnings("unchecked")
	protected SamlAssertionExtractor getAssertionProvider(SOAPMessageContext context) {
		if (wss4jBridgeMode) {
			// The cast is unchecked; a missing results property yields null, which goes to the
			// extractor as it is.
			Vector<WSHandlerResult> result =
				(Vector<WSHandlerResult>) context.getProperty(WSHandlerConstants.RECV_RESULTS);
			return new Wss4jAssertionExtractor(result);
		}
		return new SoapMsgAssertionExtractor(context.getMessage());
	}
}
