/*
 * Pairs a SAML assertion with a renewal token string. Only the assertion is required, so
 * getAssertion and toString can rely on it.
 */
package ch.fenvolix.ste.stsintegration;

import org.opensaml.SAMLAssertion;

public class IssuedToken {
	private final SAMLAssertion mAssertion;
	private final String mRenewalToken;

	public IssuedToken(SAMLAssertion assertion, String renewalToken) {
		if (assertion == null) {
			throw new IllegalArgumentException("Assertion darf nicht null sein");
		}
		mAssertion = assertion;
		// The renewal token is not checked and may be null.
		mRenewalToken = renewalToken;
	}

	public SAMLAssertion getAssertion() {
		return mAssertion;
	}

	public String getRenewalToken() {
		return mRenewalToken;
	}

	public String toString() {
		return "Token: " + mAssertion.toString();
	}
}
