/*
 * Verifies an assertion by running a JAAS login against the configured security domain, handing
 * the assertion to the login modules through a callback handler. On success it stores the first
 * principal, the assertion as credential and the login subject in JBoss's SecurityAssociation. The
 * security domain must be set, by constructor or setter, before verify is called.
 */
package ch.fendenix.stvbe.security.saml.verify;

import java.io.IOException;
import java.security.Principal;
import java.util.Collection;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.security.SecurityAssociation;
import org.jboss.security.auth.callback.ObjectCallback;
import org.opensaml.SAMLAssertion;

public class JBossJaasSamlAssertionVerifier extends AbstractSamlAssertionVerifier {
	private static final Log log = LogFactory.getLog(JBossJaasSamlAssertionVerifier.class);
	private String securityDomain;

	public JBossJaasSamlAssertionVerifier() {
	}

	public JBossJaasSamlAssertionVerifier(String securityDomain) {
		// The constructor rejects blank names, while the setter below rejects only null.
		if (securityDomain == null || securityDomain.trim().length() == 0) {
			throw new IllegalArgumentException("security domain name may not be empty");
		}

		setSecurityDomain(securityDomain);
	}

	public void setSecurityDomain(String securityDomain) {
		if (securityDomain == null) {
			throw new IllegalArgumentException("security domain may not be null");
		}

		this.securityDomain = securityDomain;
	}

	@Override
	public void verify(SAMLAssertion assertion) throws SamlAssertionVerifyerException {
		if (assertion == null) {
			if (!isAllowUnauthenticated()) {
				throw new IllegalArgumentException(
						"Login without SAML Assertion is not allowed. SAML Assertion may not be null");
			} else {
				log.debug("Performing unauthenticated login");
			}
		}

		// When unauthenticated access is allowed, a null assertion still goes through the login,
		// and the handler passes null as the credential.
		try {
			SAMLCallbackHandler handler = new SAMLCallbackHandler(assertion);
			LoginContext lc = new LoginContext(securityDomain, handler);
			lc.login();

			Collection<Principal> principals = lc.getSubject().getPrincipals();

			if (!principals.isEmpty()) {
				// Only the first principal returned by the subject's set is stored, so with
				// several principals the choice follows that set's iteration order.
				SecurityAssociation.setPrincipal(principals.iterator().next());
			}

			SecurityAssociation.setCredential(assertion);
			SecurityAssociation.setSubject(lc.getSubject());

			log.debug("Login successfull");
		} catch (Exception e) {
			log.info("Login failed", e);
			throw new SamlAssertionVerifyerException("Login failed", e);
		}
	}

	private static class SAMLCallbackHandler implements CallbackHandler {
		private SAMLAssertion samlAssertion;

		public SAMLCallbackHandler(SAMLAssertion samlAssertion) {
			this.samlAssertion = samlAssertion;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see
		 * javax.security.auth.callback.CallbackHandler#handle(javax.security.auth.
		 * callback.Callback[])
		 */
		@Override
		public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
			for (Callback callback : callbacks) {
				// Each ObjectCallback receives the assertion as its credential, and any other
				// callback type aborts the login with UnsupportedCallbackException, which verify
				// wraps.
				if (callback instanceof ObjectCallback) {
					ObjectCallback sc = (ObjectCallback) callback;
					sc.setCredential(samlAssertion);
				} else {
					throw new UnsupportedCallbackException(callback, "Unrecognized Callback");
				}
			}
		}
	}

	protected String getSecurityDomain() {
		return securityDomain;
	}

}
