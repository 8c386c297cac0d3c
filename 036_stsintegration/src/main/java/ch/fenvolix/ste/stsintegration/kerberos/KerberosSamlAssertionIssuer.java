/*
 * Turns the Kerberos credential of the current subject into a SAML token. The privileged action
 * takes a GSSCredential from the subject's private credentials and builds an initial GSS context
 * token addressed to the issuer service's service name. It then hands those bytes to the issuer
 * service. The subject is read from the current access-control context, so the action finds a
 * credential only when run under Subject.doAs or a similar call.
 */
package ch.fenvolix.ste.stsintegration.kerberos;

import ch.fenvolix.ste.stsintegration.IssuedToken;
import ch.fenvolix.ste.stsintegration.IssuerException;
import ch.fenvolix.ste.stsintegration.SubjectBasedSamlAssertionIssuer;

import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.Set;

import javax.security.auth.Subject;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;

/**
 * Issues a SAML using the Kerberos contained in the subject. This class
 * must run within a subject scope.
 *
 */
public class KerberosSamlAssertionIssuer extends SubjectBasedSamlAssertionIssuer
{
	private final KerberosIssuerService mIssuerService;
	
	public KerberosSamlAssertionIssuer(KerberosIssuerService issuerService)
	{
		if (issuerService == null)
		{
			throw new IllegalArgumentException("Need an issuer service");
		}
		mIssuerService = issuerService;
	}
	
	@Override
	protected PrivilegedExceptionAction<IssuedToken> getAction()
	{
		return new PrivilegedExceptionAction<IssuedToken>()
		{
			public IssuedToken run() throws Exception
			{
				byte[] token = getKerberosToken();
				return issueSamlToken(token);
			}
		};
	}

	/**
	 * Get the Kerberos token from the subject
	 * @return token to simply post it
	 * @throws GSSException 
	 */
	protected byte[] getKerberosToken() throws GSSException, IssuerException
	{
		GSSCredential myCredential = getSubjectGSSCredential();
		if (myCredential == null)
		{
			throw new IssuerException("No Kerberos-Credential in Subject");
		}
		
		// A remaining lifetime of zero means the credential has expired; it is rejected here
		// instead of failing later inside the GSS context.
		if (myCredential.getRemainingLifetime() == 0)
		{
			throw new IssuerException("Login expired (Kerberos Token expired)");
		}
		
		GSSManager manager = GSSManager.getInstance();
		
		// A null name type and a null mechanism leave both choices to the GSS provider's defaults.
		GSSName serverName = manager.createName(getTokenServerServiceName(), null);
		GSSContext context = manager.createContext(serverName, null, myCredential, GSSContext.DEFAULT_LIFETIME);
		// With no input from the server, initSecContext yields the first token of the handshake;
		// only this single token is sent on, and the context is not carried further.
		byte[] token = context.initSecContext(new byte[0], 0,0);
		return token;
	}

	/**
	 * Gets the Kerberos credential from the subject.
	 * @return Credential containing the TGT
	 */
	private GSSCredential getSubjectGSSCredential()
	{
		Subject currentSubject = Subject.getSubject(AccessController.getContext());
		Set<GSSCredential> credentials = currentSubject.getPrivateCredentials(GSSCredential.class);
		
		GSSCredential myCredential;
		
		// If the subject holds several GSSCredentials, the set's iteration order decides which one
		// is used.
		if (credentials.size() > 0)
		{
			myCredential = credentials.iterator().next();
		}
		else
		{
			myCredential = null;
		}
		
		return myCredential;
	}

	protected String getTokenServerServiceName()
	{
		return mIssuerService.getServiceName();
	}

	protected IssuedToken issueSamlToken(byte[] kerberosTokenBytes) throws IssuerException
	{
		return mIssuerService.getToken(kerberosTokenBytes);
	}
}
