/*
 * Binds a caller identity into JBoss SecurityAssociation and reads it back for the user name, role
 * checks and SAML assertion lookup. The identity is a credential, a subject, a principal and a
 * token manager stored in the context info. The setUser overloads that take a SAML assertion or a
 * subject pass through the two-argument form. That form takes the principal from the subject's
 * first principal, or else from the name identifier of a SAML authentication statement. The doAs
 * methods save that state, install a token manager's identity for one action, and restore the
 * saved values in a finally block however the action ends.
 */
package ch.fendenix.stvbe.common.security.jboss;

import ch.fenvolix.ste.stsintegration.SAMLTokenManager;

import java.lang.reflect.Method;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

import org.jboss.security.SecurityAssociation;
import org.jboss.security.SimplePrincipal;
import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLAuthenticationStatement;
import org.opensaml.SAMLStatement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JBossSecurityUtil {

	private static final Logger log = LoggerFactory.getLogger(JBossSecurityUtil.class);
	/**
	 * Context-info key under which doAs stores the token manager; getSAMLAssertion looks here
	 * before the credential.
	 */
	private static final String SAML_TOKEN_MANAGER_KEY = "ch.fendenix.samltokenmanager";

	private JBossSecurityUtil() {
	}

	/**
	 * Prefers a SAML assertion among the private credentials and falls back to the first private
	 * credential of any type. With no private credentials at all, a RuntimeException is thrown.
	 */
	public static void setUser(Subject subject) {
		Set<SAMLAssertion> assertions = subject.getPrivateCredentials(SAMLAssertion.class);
		if (assertions != null && !assertions.isEmpty()) {
			// With several assertions, the one used is whichever the subject's credential set
			// yields first.
			setUser(subject, assertions.iterator().next());
		} else if (subject.getPrivateCredentials() != null && !subject.getPrivateCredentials().isEmpty()) {
			setUser(subject, subject.getPrivateCredentials().iterator().next());
		} else {
			throw new RuntimeException("the passed subject has no private credentials");
		}
	}

	public static void setUser(SAMLAssertion assertion) {
		setUser(null, assertion);
	}

	/**
	 * Credential and subject are stored as given, null included. The principal comes from the
	 * subject's first principal, else from the first authentication statement with a name
	 * identifier, else it is null. For example, setUser(assertion) passes a null subject, so the
	 * name always comes from the assertion.
	 */
	public static void setUser(Subject subject, Object credential) {
		SecurityAssociation.setCredential(credential);
		SecurityAssociation.setSubject(subject);
		Principal principal = null;
		if (subject != null) {
			Set<Principal> principals = subject.getPrincipals();
			if (!principals.isEmpty()) {
				principal = principals.iterator().next();
			}
		}
		if (principal == null && credential != null) {
			if (credential instanceof SAMLAssertion) {
				SAMLAssertion assertion = (SAMLAssertion) credential;
				Iterator<SAMLStatement> it = assertion.getStatements();
				// Stops at the first statement that yields a name; later authentication statements
				// are not read.
				while (it.hasNext() && principal == null) {
					SAMLStatement stmt = it.next();
					if (stmt instanceof SAMLAuthenticationStatement) {
						SAMLAuthenticationStatement auths = (SAMLAuthenticationStatement) stmt;
						if (auths.getSubject() != null && auths.getSubject().getNameIdentifier() != null) {
							String name = auths.getSubject().getNameIdentifier().getName();
							principal = new SimplePrincipal(name);
						}
					}
				}
			}
		}
		// A null principal is stored too, clearing any principal set before.
		SecurityAssociation.setPrincipal(principal);
	}

	/**
	 * Only the principal changes; the credential and subject already set stay as they were.
	 */
	public static void setUser(String userid) {
		SecurityAssociation.setPrincipal(new SimplePrincipal(userid));
	}

	public static String getUserName() {
		// With no principal set this returns null rather than throwing.
		Principal p = SecurityAssociation.getPrincipal();
		if (p != null)
			return p.getName();
		else
			return null;
	}

	/**
	 * A role matches when a member of the group principal "Roles" of the current subject has
	 * exactly that name; without a subject the answer is always false.
	 */
	public static boolean isUserInRole(String role) {
		if (role == null)
			throw new IllegalArgumentException("role may not be null");
		Subject subject = SecurityAssociation.getSubject();
		if (subject != null) {
			for (Principal group : subject.getPrincipals()) {
				if (!"Roles".equals(group.getName()))
					continue;
				// A null from members, when the group has no callable members() method, counts as
				// an empty group and the loop is skipped.
				Enumeration<? extends Principal> members = members(group);
				while (members != null && members.hasMoreElements()) {
					Principal p = members.nextElement();
					if (p.getName().equals(role))
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * The members of a group principal, else null. java.security.acl.Group is gone since Java 14: a
	 * group is a principal with a members() method.
	 */
	@SuppressWarnings("unchecked")
	private static Enumeration<? extends Principal> members(Principal group) {
		try {
			// getMethod finds public methods only. setAccessible lets the call succeed when the
			// group's class itself is not public.
			Method members = group.getClass().getMethod("members");
			members.setAccessible(true);
			return (Enumeration<? extends Principal>) members.invoke(group);
		} catch (Exception e) {
			return null;
		}
	}

	public static SAMLAssertion getSAMLAssertion() {
		// A token manager installed by doAs takes priority, so inside doAs its assertion wins over
		// any credential.
		Object mgr = SecurityAssociation.getContextInfo(SAML_TOKEN_MANAGER_KEY);
		if (mgr != null) {
			log.debug("retrieving SAML Assertion from the Token Manager");
			SAMLTokenManager samlTokenManager = (SAMLTokenManager) mgr;
			return samlTokenManager.getSAMLAssertion();
		}
		Object credential = SecurityAssociation.getCredential();
		if (credential == null) {
			log.debug("no credential found. probably not logged-in");
			return null;
		}
		if (credential instanceof SAMLAssertion) {
			return (SAMLAssertion) credential;
		}
		Subject subject = SecurityAssociation.getSubject();
		if (subject != null) {
			Set<SAMLAssertion> assertions = subject.getPrivateCredentials(SAMLAssertion.class);
			if (assertions != null && !assertions.isEmpty()) {
				return assertions.iterator().next();
			}
		}
		log.debug("No SAML Assertion found");
		return null;
	}

	/**
	 * Checked exceptions from the setup or the action reach the caller wrapped in
	 * PrivilegedActionException. Runtime exceptions pass through unchanged.
	 */
	public static <T> T doAs(SAMLTokenManager tokenManager, PrivilegedExceptionAction<T> action) throws PrivilegedActionException {
		Object originalCredential = SecurityAssociation.getCredential();
		Principal originalPrincipal = SecurityAssociation.getPrincipal();
		Subject originalSubject = SecurityAssociation.getSubject();
		// All four values are read before setUser overwrites them, so the finally block can put
		// the caller's identity back.
		Object orginalSamlTokenManager = SecurityAssociation.getContextInfo(SAML_TOKEN_MANAGER_KEY);
		try {
			// The principal comes from the token manager's subject if that subject has one,
			// otherwise from the assertion.
			setUser(tokenManager.getSubject(), tokenManager.getSAMLAssertion());
			SecurityAssociation.setContextInfo(SAML_TOKEN_MANAGER_KEY, tokenManager);
			return action.run();
		} catch (RuntimeException e) {
			// RuntimeExceptions are kept
			throw e;
		} catch (Exception e) {
			// other Exceptions are wrapped in a PrivilegedActionException
			throw new PrivilegedActionException(e);
		} finally {
			// Restoring in finally also runs after an exception, so a nested doAs returns the
			// outer doAs's identity.
			SecurityAssociation.setCredential(originalCredential);
			SecurityAssociation.setPrincipal(originalPrincipal);
			SecurityAssociation.setSubject(originalSubject);
			SecurityAssociation.setContextInfo(SAML_TOKEN_MANAGER_KEY, orginalSamlTokenManager);
		}
	}

	/**
	 * Same save, install and restore sequence as the other doAs, but any exception from the action
	 * propagates unwrapped.
	 */
	public static <T> T doAs(SAMLTokenManager tokenManager, PrivilegedAction<T> action) {
		Object originalCredential = SecurityAssociation.getCredential();
		Principal originalPrincipal = SecurityAssociation.getPrincipal();
		Subject originalSubject = SecurityAssociation.getSubject();
		Object orginalSamlTokenManager = SecurityAssociation.getContextInfo(SAML_TOKEN_MANAGER_KEY);
		try {
			setUser(tokenManager.getSubject(), tokenManager.getSAMLAssertion());
			SecurityAssociation.setContextInfo(SAML_TOKEN_MANAGER_KEY, tokenManager);
			return action.run();
		} finally {
			SecurityAssociation.setCredential(originalCredential);
			SecurityAssociation.setPrincipal(originalPrincipal);
			SecurityAssociation.setSubject(originalSubject);
			SecurityAssociation.setContextInfo(SAML_TOKEN_MANAGER_KEY, orginalSamlTokenManager);
		}
	}

}
