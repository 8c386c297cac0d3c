package ch.fendenix.stvbe.security.saml.handler;

import ch.fendenix.stvbe.security.saml.util.NsConstants;

import javax.xml.namespace.QName;

/**
 * Constants shared by the SAML validation handlers.
 */
public final class HandlerConstants {

	/** The WS-Security header (wsse:Security) that carries the SAML Assertion */
	public static final QName SECURITY_HEADER_QNAME = new QName(NsConstants.WSS, "Security", "wsse");

	/**
	 * Holds constants only; the private constructor keeps it from being instantiated.
	 */
	private HandlerConstants() {
	}
}
