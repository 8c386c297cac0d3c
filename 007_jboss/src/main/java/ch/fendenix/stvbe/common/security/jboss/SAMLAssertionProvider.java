/*
 * Supplies the SAML assertion that SAMLProxyFactory proxies install before each call.
 */
package ch.fendenix.stvbe.common.security.jboss;

import org.opensaml.SAMLAssertion;

public interface SAMLAssertionProvider {

	public SAMLAssertion getSAMLAssertion();
	
}
