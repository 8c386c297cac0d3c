/*
 * Checks JBossSecurityUtil against the JBoss security association in three ways. It sets a user
 * from a SAML assertion or a Subject, and checks roles through the role group of a JBoss login. It
 * also runs code as another identity, with doAs and through a SAML proxy. Both ways of switching
 * identity are expected to restore the previous user afterwards.
 */
package ch.fendenix.stvbe.common.security.jboss;

import ch.fenvolix.ste.samltestsupport.SAMLTestUtils;
import ch.fenvolix.ste.stsintegration.IssuedToken;
import ch.fenvolix.ste.stsintegration.SAMLTokenManager;
import ch.fenvolix.ste.stsintegration.SamlAssertionIssuer;

import java.security.Principal;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.Enumeration;

import javax.security.auth.Subject;

import junit.framework.TestCase;

import org.jboss.security.SecurityAssociation;
import org.jboss.security.SimplePrincipal;
import org.opensaml.SAMLAssertion;

/**
 * SAML identities bound to the JBoss security association (jbosssx-client).
 */
public class JBossSecurityUtilTest extends TestCase {

	/** a service called through a SAML proxy */
	public interface WhoAmI {
		String whoAmI();
	}

	@Override
	protected void tearDown() {
		// Clears the association, which would otherwise keep this test's user and credential for
		// the next test.
		SecurityAssociation.clear();
	}

	public void testSetUserAndRoles() throws Exception {
		SAMLAssertion assertion = SAMLTestUtils.createADAssertion("anna@fin", true);
		JBossSecurityUtil.setUser(assertion);
		assertEquals("anna@fin", JBossSecurityUtil.getUserName());
		assertSame(assertion, JBossSecurityUtil.getSAMLAssertion());

		// the JBoss login module's role group: a principal with members()
		Subject subject = new Subject();
		subject.getPrincipals().add(new SimplePrincipal("anna@fin"));
		// A principal named "Roles" with a members() method, shaped like the JBoss login's role
		// group. No code here calls members(); isUserInRole is expected to find "Revisor" through
		// it.
		subject.getPrincipals().add(new SimplePrincipal("Roles") {
			private static final long serialVersionUID = 1L;

			@SuppressWarnings("unused")
			public Enumeration<Principal> members() {
				return Collections.enumeration(Collections.<Principal>singleton(new SimplePrincipal("Revisor")));
			}
		});
		subject.getPrivateCredentials().add(assertion);
		JBossSecurityUtil.setUser(subject);
		assertTrue(JBossSecurityUtil.isUserInRole("Revisor"));
		assertFalse(JBossSecurityUtil.isUserInRole("Administrator"));
	}

	public void testDoAsAndSamlProxy() throws Exception {
		final SAMLAssertion batch = SAMLTestUtils.createBatchAssertion("lauf", true);
		// The issuer always returns the batch assertion with no renewal token, so every identity
		// this manager provides is the "lauf" batch user.
		SAMLTokenManager manager = new SAMLTokenManager(new Subject(), new SamlAssertionIssuer() {
			public IssuedToken requestSamlAssertion(Subject subj) {
				return new IssuedToken(batch, null);
			}
		}, null);
		JBossSecurityUtil.setUser("anna@fin");

		String inside = JBossSecurityUtil.doAs(manager, new PrivilegedAction<String>() {
			public String run() {
				return JBossSecurityUtil.getUserName() + " " + JBossSecurityUtil.getSAMLAssertion().getId();
			}
		});
		assertTrue(inside, inside.startsWith("lauf@") && inside.endsWith(" " + batch.getId()));
		// doAs switches the user only for the run; afterwards the user set before it is back.
		assertEquals("anna@fin", JBossSecurityUtil.getUserName());

		WhoAmI proxy = SAMLProxyFactory.createSAMLProxy(manager::getSAMLAssertion, new WhoAmI() {
			public String whoAmI() {
				return JBossSecurityUtil.getUserName();
			}
		}, WhoAmI.class);
		assertTrue(proxy.whoAmI().startsWith("lauf@"));
		assertEquals("anna@fin", JBossSecurityUtil.getUserName());
	}
}
