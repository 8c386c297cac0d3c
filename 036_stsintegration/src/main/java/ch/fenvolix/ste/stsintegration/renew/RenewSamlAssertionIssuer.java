package ch.fenvolix.ste.stsintegration.renew;

import ch.fenvolix.ste.stsintegration.IssuedToken;
import ch.fenvolix.ste.stsintegration.IssuerException;
import ch.fenvolix.ste.stsintegration.NotRenewableTokenException;
import ch.fenvolix.ste.stsintegration.SamlAssertionIssuer;

import java.util.Set;

import javax.security.auth.Subject;

import org.apache.commons.lang.Validate;

/**
 * This class implements a {@link SamlAssertionIssuer} by requesting a 
 * new SAML token (thus "renewing" the token) with the aid of a service in the
 * IDP.
 * 
 *
 */
public class RenewSamlAssertionIssuer implements SamlAssertionIssuer
{
	private final RenewService mService;
	
	/**
	 * Creates a new instance with the given service being used for the renewing function
	 * @param service the renewal service
	 */
	public RenewSamlAssertionIssuer(RenewService service)
	{
		Validate.notNull(service);
		mService = service;
	}

	/**
	 * Fails with NotRenewableTokenException when the subject holds no token, or one without a
	 * renewal token. Otherwise the old token goes to the service as is.
	 */
	public IssuedToken requestSamlAssertion(Subject subject)
	throws IssuerException
	{
		IssuedToken oldToken = getTokenFromSubject(subject);
		if (oldToken == null)
		{
			throw new NotRenewableTokenException("There isn't any IssuedToken (SAML) to renew in the subject");
		}
		if (oldToken.getRenewalToken() == null)
		{
			throw new NotRenewableTokenException("The current IssuedToken (SAML) has no renewal token, so I can't renew it");
		}
		return mService.getToken(oldToken);
	}

	/**
	 * Extract an Saml-Token from a Subject
	 * @param subject used for extracting an existing token
	 * @return the existing token or null, if no such token could be found in the subject
	 */
	protected IssuedToken getTokenFromSubject(Subject subject)
	{
		// Scans all private credentials, and the first IssuedToken in set order wins, so with
		// several tokens the choice is not fixed.
		Set<Object> credentials = subject.getPrivateCredentials();
		for (Object c : credentials)
		{
			if (c instanceof IssuedToken)
			{
				return (IssuedToken)c;
			}
		}
		return null;
	}
}
