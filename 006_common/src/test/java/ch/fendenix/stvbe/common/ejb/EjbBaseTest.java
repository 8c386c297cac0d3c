/*
 * Tests exercise a ServiceBase subclass outside a container by doing what JBoss does for a real
 * EJB. login() puts a Subject, with the user's principal and a "Roles" group, into the security
 * association through JBossSecurityUtil.setUser, together with an optional SAML assertion.
 * CallContextUtil holds the caller's language. whoAmI gathers every user fact the base class
 * offers into one string, so a single assertion covers them all. tearDown resets both the
 * association and the call context, because both are held outside the test instance.
 */
package ch.fendenix.stvbe.common.ejb;

import ch.fendenix.stvbe.common.monitoring.TracingInterceptor;
import ch.fendenix.stvbe.common.transfer.callctx.CallContext;
import ch.fendenix.stvbe.common.transfer.failure.InvalidArgumentsException;
import ch.fendenix.stvbe.common.util.CallContextUtil;
import ch.fenvolix.ste.integration.claims.ClaimsBuilder;
import ch.fenvolix.ste.integration.claims.ClaimsUtil;
import ch.fenvolix.ste.integration.claims.PrimaryIdentityType;
import ch.fenvolix.ste.samltestsupport.SAMLTestUtils;
import ch.fenvolix.ste.stdobj.sts.types.NameQualifierType;

import java.lang.reflect.Method;
import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

import javax.interceptor.InvocationContext;
import javax.security.auth.Subject;

import junit.framework.TestCase;

import org.apache.log4j.MDC;
import org.jboss.security.SecurityAssociation;
import org.jboss.security.SimplePrincipal;
import org.opensaml.SAMLAssertion;

import com.jamonapi.MonitorFactory;

/**
 * EjbBase user and role checks and the TracingInterceptor. The host's part, done by JBoss for a
 * real EJB, is played here: the login (security association with the SAML assertion and the role
 * group) and the interceptor's InvocationContext.
 */
public class EjbBaseTest extends TestCase {

	/** the EJB */
	public static class SteuerService extends ServiceBase {
		/**
		 * The argument is checked first, so an empty or null fall throws InvalidArgumentsException
		 * before any user data is read.
		 */
		public String whoAmI(String fall) {
			checkArgumentNotEmpty("fall", fall);
			return getCurrentUser() + " zpv=" + getCurrentUserZpvNummer() + " fall=" + getCurrentUserFallId()
					+ " online=" + isCurrentUserTaxMeOnlineUser() + " kanton=" + isCurrentUserKantonsUser()
					+ " revisor=" + isCallerInRole("Revisor") + " admin=" + isCallerInRole("Administrator");
		}
	}

	/**
	 * With no roles given, the "Roles" group has no members; the calls with a plain user name use
	 * this.
	 */
	private static void login(String user, SAMLAssertion assertion, final String... roles) {
		Subject subject = new Subject();
		subject.getPrincipals().add(new SimplePrincipal(user));
		// An anonymous subclass supplies members(), which lists the roles afresh on each call; the
		// suppressed warning is there because nothing in this file calls it directly.
		subject.getPrincipals().add(new SimplePrincipal("Roles") {
			private static final long serialVersionUID = 1L;

			@SuppressWarnings("unused")
			public Enumeration<Principal> members() {
				java.util.List<Principal> members = new java.util.ArrayList<Principal>();
				for (String role : roles) {
					members.add(new SimplePrincipal(role));
				}
				return Collections.enumeration(members);
			}
		});
		// The assertion may be null, as in the tests that log in with a plain name only.
		ch.fendenix.stvbe.common.security.jboss.JBossSecurityUtil.setUser(subject, assertion);
	}

	@Override
	protected void tearDown() {
		SecurityAssociation.clear();
		CallContextUtil.setCurrentCtx(null);
	}

	public void testTaxMeOnlineUserAndRoles() throws Exception {
		String name = "12345678.3@taxme-online.portal.revenue.example";
		// The numbers passed here, 12345678 and 3, come back in the expected string as
		// zpv=12345678 and fall=3.
		SAMLAssertion assertion = SAMLTestUtils.createStekAssertion(12345678, (short) 3, false);
		ClaimsUtil.addClaim(assertion, ClaimsBuilder.buildPrimaryIdentityType(PrimaryIdentityType.STEK));
		ClaimsUtil.addClaim(assertion, ClaimsBuilder.buildIdentityInfo(name, name,
				NameQualifierType.STEK_USER.getQualifier(), NameQualifierType.STEK_USER, "password"));
		// The assertion is signed after both claims are added, so the signature covers them.
		SAMLTestUtils.signAssertion(assertion);
		login(name, assertion, "Revisor");

		// online=true and kanton=false follow from the STEK identity type; revisor=true comes from
		// the single role that login gave.
		assertEquals(name + " zpv=12345678 fall=3 online=true kanton=false revisor=true admin=false",
				new SteuerService().whoAmI("3"));
	}

	public void testArgumentCheckInCallersLanguage() {
		login("anna@fin", null);
		try {
			new SteuerService().whoAmI("");
			fail("empty argument accepted");
		} catch (InvalidArgumentsException e) {
			assertEquals("fall", e.getFaultInfo().getArgumentName());
			// No call context is set yet, so the message is in German; the same check below, after
			// the language is set to "fr", gives the French text.
			assertEquals("fall darf nicht leer sein.", e.getFaultInfo().getUserMessage());
		}
		CallContext ctx = new CallContext();
		ctx.setLanguage("fr");
		CallContextUtil.setCurrentCtx(ctx);
		try {
			// A null argument is refused just like an empty one, with the same argument name.
			new SteuerService().whoAmI(null);
			fail("missing argument accepted");
		} catch (InvalidArgumentsException e) {
			assertEquals("fall ne doit pas \u00eatre vide.", e.getFaultInfo().getUserMessage());
		}
	}

	public void testTracingInterceptor() throws Exception {
		final SteuerService service = new SteuerService();
		final Method method = SteuerService.class.getMethod("whoAmI", String.class);
		CallContext ctx = new CallContext();
		ctx.setLanguage("de");
		CallContextUtil.setCurrentCtx(ctx);
		login("anna@fin", null);
		// Monitoring is switched on so that the call the interceptor times appears in the monitor
		// checked at the end.
		MonitorFactory.setEnabled(true);
		// A one-element array lets the anonymous class hand the value it reads back to the test
		// method.
		final String[] mdc = new String[1];
		InvocationContext call = new InvocationContext() {
			public Object getTarget() {
				return service;
			}

			public Method getMethod() {
				return method;
			}

			public Object[] getParameters() {
				return new Object[] { "3" };
			}

			public void setParameters(Object[] params) {
			}

			public Map<String, Object> getContextData() {
				return Collections.emptyMap();
			}

			public Object getTimer() {
				return null;
			}

			public java.lang.reflect.Constructor<?> getConstructor() {
				return null;
			}

			// Instead of calling whoAmI, proceed records the CallContext entry of the MDC as it
			// stands during the call and returns "ok", which trace must pass back unchanged.
			public Object proceed() throws Exception {
				mdc[0] = (String) MDC.get("CallContext");
				return "ok";
			}
		};
		assertEquals("ok", new TracingInterceptor().trace(call));
		// Either form of the serialized language element is accepted, with or without the ns2
		// prefix.
		assertTrue(mdc[0], mdc[0].contains("<ns2:Language>de</ns2:Language>") || mdc[0].contains("Language>de<"));
		// Once trace has returned, the MDC entry is gone, so it does not stay on the thread.
		assertNull(MDC.get("CallContext"));
		// The monitor's label is the class name plus ".whoAmI(String)", with the unit "ms.";
		// exactly one hit is expected for the one traced call.
		assertEquals(1.0, MonitorFactory.getMonitor(SteuerService.class.getName() + ".whoAmI(String)", "ms.").getHits(), 0);
	}
}
