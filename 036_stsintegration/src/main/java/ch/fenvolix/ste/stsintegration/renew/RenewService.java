package ch.fenvolix.ste.stsintegration.renew;

import ch.fenvolix.ste.stsintegration.IssuedToken;
import ch.fenvolix.ste.stsintegration.IssuerException;

/**
 * Exposes a method for renewing a token (getting a new one with newer 
 * expiration date). It contains an {@link IssuedToken} with the same
 * subject as newly issued token should contain.
 * 
 *
 */
public interface RenewService
{
	/**
	 * The returned token should carry the same subject as oldToken, with a newer expiry.
	 */
	IssuedToken getToken(IssuedToken oldToken)
	throws IssuerException;
}
