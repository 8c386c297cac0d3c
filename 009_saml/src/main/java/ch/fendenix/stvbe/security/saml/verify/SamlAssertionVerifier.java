package ch.fendenix.stvbe.security.saml.verify;

import org.opensaml.SAMLAssertion;

/**
 * Contract shared by the default signature verifier and the JAAS-based verifier.
 */
public interface SamlAssertionVerifier {

	/**
	 * Validiert die uebergebene Assertion.
	 * Wirft eine {@link SamlAssertionVerifyerException} bei Missglueckter validierung.
	 * Wirft eine {@link IllegalArgumentException} wenn kein SAMLAssertion uebergeben wird
	 * und unauthenticated Requests nicht erlaubt sind.
	 *
	 * @param assertion das SAMLAssertion welches validiert werden soll
	 * @throws SamlAssertionVerifyerException
	 */
	void verify(SAMLAssertion assertion) throws SamlAssertionVerifyerException;

	boolean isAllowUnauthenticated();

	String getUsername(SAMLAssertion assertion);

}
