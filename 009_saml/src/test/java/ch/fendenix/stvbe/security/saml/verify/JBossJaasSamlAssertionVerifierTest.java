/*
 * Checks that the JAAS verifier logs an assertion into a named security domain and publishes the
 * result through JBoss SecurityAssociation. setUp replaces the JVM-wide JAAS Configuration, so
 * every login context name, including "saml-test", resolves to SamlLoginModule as its only
 * REQUIRED module. The test verifies a signed assertion and checks the principal and credential.
 * It then feeds an unsigned assertion to show that a refused login leaves the earlier association
 * in place.
 */
package ch.fendenix.stvbe.security.saml.verify;

import ch.fendenix.stvbe.security.saml.util.SamlAssertionUtil;
import ch.fenvolix.ste.samltestsupport.SAMLTestUtils;

import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import junit.framework.TestCase;

import org.jboss.security.SecurityAssociation;
import org.jboss.security.SimplePrincipal;
import org.jboss.security.auth.callback.ObjectCallback;
import org.opensaml.SAMLAssertion;

/**
 * The JAAS verifier against a security domain. The host's part (the JBoss login-config.xml entry
 * and its SAML login module) is played by SamlLoginModule below: it takes the assertion from the
 * ObjectCallback and accepts it only when it is signed.
 */
public class JBossJaasSamlAssertionVerifierTest extends TestCase {

	/**
	 * Login module for the test domain. login fetches the assertion through the callback handler
	 * and rejects a null or unsigned one. commit adds the extracted user name to the subject as a
	 * SimplePrincipal.
	 */
	public static class SamlLoginModule implements LoginModule {
		private Subject subject;
		private CallbackHandler handler;
		private String user;

		public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> sharedState, Map<String, ?> options) {
			this.subject = subject;
			this.handler = handler;
		}

		public boolean login() throws LoginException {
			ObjectCallback callback = new ObjectCallback("SAML Assertion");
			try {
				handler.handle(new Callback[] { callback });
			} catch (Exception e) {
				// Any handler failure, including an unsupported callback, is rethrown as a
				// LoginException, so the login context sees a failed login.
				throw new LoginException(e.toString());
			}
			SAMLAssertion assertion = (SAMLAssertion) callback.getCredential();
			if (assertion == null || !assertion.isSigned()) {
				throw new FailedLoginException("unsigned SAML assertion");
			}
			user = SamlAssertionUtil.getUsername(assertion);
			return true;
		}

		public boolean commit() {
			// commit relies on login having set user. abort and logout keep no state to undo.
			subject.getPrincipals().add(new SimplePrincipal(user));
			return true;
		}

		public boolean abort() {
			return true;
		}

		public boolean logout() {
			return true;
		}
	}

	@Override
	protected void setUp() {
		Configuration.setConfiguration(new Configuration() {
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				// The name argument is ignored, so whatever domain the verifier is configured with
				// gets this module.
				return new AppConfigurationEntry[] { new AppConfigurationEntry(SamlLoginModule.class.getName(),
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Collections.<String, Object>emptyMap()) };
			}
		});
	}

	public void testLoginSetsSecurityAssociation() throws Exception {
		Properties config = new Properties();
		config.setProperty("saml.jaas.security.domain", "saml-test");
		SamlAssertionVerifier verifier = SamlAssertionVerifierFactory.getInstance().createVerifier(config);
		assertTrue(verifier instanceof JBossJaasSamlAssertionVerifier);

		SAMLAssertion assertion = SAMLTestUtils.createADAssertion("anna@fin", true);
		verifier.verify(assertion);
		assertEquals("anna@fin", SecurityAssociation.getPrincipal().getName());
		// assertSame shows that the verifier stores the assertion object itself as the credential.
		assertSame(assertion, SecurityAssociation.getCredential());

		try {
			verifier.verify(SAMLTestUtils.createADAssertion("otto@fin", false));
			fail("login module refusal ignored");
		} catch (SamlAssertionVerifyerException e) {
			// The unsigned assertion makes login throw FailedLoginException, which reaches the
			// caller as SamlAssertionVerifyerException; the principal still names the earlier
			// user.
			assertEquals("anna@fin", SecurityAssociation.getPrincipal().getName());
		}
	}
}
