package ch.fenvolix.ste.stsintegration.executeas;

import ch.fenvolix.ste.stsintegration.IssuedToken;
import ch.fenvolix.ste.stsintegration.SubjectBasedSamlAssertionIssuer;

import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.Set;

import javax.security.auth.Subject;

import org.apache.commons.lang.Validate;

/**
 * Takes the ExecuteAsKey from the subject and requests a SAML Assertion
 * from the ExecuteAsIssuerService. This class must run within a subject scope. 
 * 
 * 
 */
public class ExecuteAsSamlAssertionIssuer extends SubjectBasedSamlAssertionIssuer
{
	/**
	 * Consulted only inside the privileged action, once per token request.
	 */
	private final ExecuteAsIssuerService mIssuerService;

	/**
	 * Constructor
	 * 
	 * @param issuerService will be called for requesting the token with the actual request
	 */
	public ExecuteAsSamlAssertionIssuer(ExecuteAsIssuerService issuerService)
	{
		Validate.notNull(issuerService);
		mIssuerService = issuerService;
	}

	@Override
	protected PrivilegedExceptionAction<IssuedToken> getAction()
	{
		return new PrivilegedExceptionAction<IssuedToken>()
		{
			public IssuedToken run() throws Exception
			{
				// The key is read when run() executes, so the search uses the subject bound by the
				// surrounding doAs.
				ExecuteAsKey key = extractExecuteAsKey();
				return mIssuerService.getToken(key.getBatchAssertion(), key.getExecuteAsUser());
			}
		};
	}

	/**
	 * Extracts the execute-as key out of the subject
	 * @return execute-as key, or null if the subject has none
	 */
	protected ExecuteAsKey extractExecuteAsKey()
	{
		// Yields a subject only when running under Subject.doAs or doAsPrivileged.
		Subject currentSubject = Subject.getSubject(AccessController.getContext());
		Set<ExecuteAsKey> credentials = currentSubject.getPrivateCredentials(ExecuteAsKey.class);
		ExecuteAsKey executeAsKey;
		// With several keys, the set's iteration order decides which one is used.
		if (credentials.size() > 0)
		{
			executeAsKey = credentials.iterator().next();
		}
		else
		{
			executeAsKey = null;
		}
		return executeAsKey;
	}
}
