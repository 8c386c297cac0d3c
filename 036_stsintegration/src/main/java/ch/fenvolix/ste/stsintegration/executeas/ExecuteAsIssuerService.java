package ch.fenvolix.ste.stsintegration.executeas;

import ch.fenvolix.ste.stsintegration.IssuedToken;
import ch.fenvolix.ste.stsintegration.IssuerException;

import org.opensaml.SAMLAssertion;

/**
 * Exposes a method for issuing a SAML token.
 * 
 *
 */
public interface ExecuteAsIssuerService
{
	/**
	 * Issues a token for executeAsUser, backed by the delegateToToken assertion.
	 */
	IssuedToken getToken(SAMLAssertion delegateToToken, String executeAsUser)
	throws IssuerException;
}
