package ch.fenvolix.ste.stsintegration.kerberos;

import ch.fenvolix.ste.stsintegration.IssuedToken;
import ch.fenvolix.ste.stsintegration.IssuerException;

/**
 * Exposes a method for exchanging a Kerberos Token to a SAML-Token
 * 
 */
public interface KerberosIssuerService
{
	IssuedToken getToken(byte[] kerberosToken) throws IssuerException;

	/**
	 * Name of the service that the Kerberos ticket is requested for.
	 */
	String getServiceName();
}
