package ch.fenvolix.ste.support.cxf.client;

import org.opensaml.SAMLAssertion;

/**
 * Supplies the assertion that a client proxy sends with each call (WS-Security header).
 */
public interface SAMLAssertionProvider {

	/**
	 * Asked on every call. Null sends the call without a Security header.
	 */
	public SAMLAssertion getSAMLAssertion();

}
