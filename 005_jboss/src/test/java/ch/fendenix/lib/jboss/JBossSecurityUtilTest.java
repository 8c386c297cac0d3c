/*
 * Tests call JBossSecurityUtil against a security association built by hand. The association gets
 * a Subject holding the user's principal and a RoleGroup named "Roles", and the principal is set
 * on it separately. The assertions pin down where the results come from: the user name comes from
 * the association's principal, the roles come only from the members of the "Roles" group, and
 * after a clear the name is null and no role matches. A third test builds a Hibernate entity
 * manager over an in-memory HSQLDB database and checks that JBossEntityManagerUtil gives an open
 * Session from it.
 */
package ch.fendenix.lib.jboss;

import java.security.Principal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.security.auth.Subject;

import junit.framework.TestCase;

import org.hibernate.Session;
import org.hibernate.ejb.Ejb3Configuration;
import org.jboss.security.SecurityAssociation;
import org.jboss.security.SimplePrincipal;

/**
 * The JBoss security association as the JBoss login modules leave it: the user's principal and a
 * group principal "Roles" whose members are the roles (the host's part is played by RoleGroup).
 */
public class JBossSecurityUtilTest extends TestCase {

	/** A JBoss role group: a principal with members() */
	public static class RoleGroup extends SimplePrincipal {
		private static final long serialVersionUID = 1L;
		/**
		 * Filled once in the constructor with one SimplePrincipal per role name, in the order
		 * given.
		 */
		private final Principal[] members;

		public RoleGroup(String name, String... roles) {
			super(name);
			members = new Principal[roles.length];
			for (int i = 0; i < roles.length; i++) {
				members[i] = new SimplePrincipal(roles[i]);
			}
		}

		/**
		 * Each call gives a new enumeration over the same array, so repeated reads of the roles
		 * always start again at the first role.
		 */
		public Enumeration<Principal> members() {
			return Collections.enumeration(Arrays.asList(members));
		}
	}

	@Override
	protected void tearDown() {
		// The security association lives outside the test instance, so it is cleared here even
		// when an assertion failed partway and would otherwise leave a login behind for the next
		// test.
		SecurityAssociation.clear();
	}

	public void testUserAndRoles() {
		Subject subject = new Subject();
		subject.getPrincipals().add(new SimplePrincipal("anna@fin"));
		subject.getPrincipals().add(new RoleGroup("Roles", "Sachbearbeiter", "Revisor"));
		// The principal and the subject are set separately; the user name assertion below shows
		// that the name is taken from this principal.
		SecurityAssociation.setPrincipal(new SimplePrincipal("anna@fin"));
		SecurityAssociation.setSubject(subject);

		assertEquals("anna@fin", JBossSecurityUtil.getUserName());
		assertTrue(JBossSecurityUtil.isUserInRole("Revisor"));
		assertFalse(JBossSecurityUtil.isUserInRole("Administrator"));
		// The user's own principal sits in the Subject next to the group, yet it does not count as
		// a role.
		assertFalse(JBossSecurityUtil.isUserInRole("anna@fin"));
		assertEquals(new HashSet<String>(Arrays.asList("Sachbearbeiter", "Revisor")), JBossSecurityUtil.getUserRoles());

		// Clearing in the middle of the test checks the empty case: with no association the name
		// is null and a role check gives false rather than throwing.
		SecurityAssociation.clear();
		assertNull(JBossSecurityUtil.getUserName());
		assertFalse(JBossSecurityUtil.isUserInRole("Revisor"));
	}

	public void testCallerPrincipalGroupHoldsNoRoles() {
		Subject subject = new Subject();
		subject.getPrincipals().add(new SimplePrincipal("anna@fin"));
		subject.getPrincipals().add(new RoleGroup("Roles", "Sachbearbeiter"));
		// This second group has the user's name as its member; the assertions show that only the
		// group named "Roles" supplies roles.
		subject.getPrincipals().add(new RoleGroup("CallerPrincipal", "anna@fin"));
		SecurityAssociation.setPrincipal(new SimplePrincipal("anna@fin"));
		SecurityAssociation.setSubject(subject);

		assertTrue(JBossSecurityUtil.isUserInRole("Sachbearbeiter"));
		assertFalse(JBossSecurityUtil.isUserInRole("anna@fin"));
		assertEquals(new HashSet<String>(Arrays.asList("Sachbearbeiter")), JBossSecurityUtil.getUserRoles());
	}

	public void testHibernateSessionOfEntityManager() {
		Ejb3Configuration cfg = new Ejb3Configuration();
		// An in-memory HSQLDB database needs no server and no file; its name, jboss005, keeps it
		// apart from other in-memory databases in the same JVM.
		cfg.setProperty("hibernate.dialect", "org.hibernate.dialect.HSQLDialect");
		cfg.setProperty("hibernate.connection.driver_class", "org.hsqldb.jdbc.JDBCDriver");
		cfg.setProperty("hibernate.connection.url", "jdbc:hsqldb:mem:jboss005");
		cfg.setProperty("hibernate.connection.username", "SA");
		EntityManagerFactory emf = cfg.buildEntityManagerFactory();
		EntityManager em = emf.createEntityManager();
		try {
			Session session = JBossEntityManagerUtil.getHibernateSession(em);
			assertTrue(session.isOpen());
		} finally {
			// The entity manager is closed before its factory, and both are closed in finally so a
			// failed assertion does not leave the connection open.
			em.close();
			emf.close();
		}
	}
}
