/*
 * Replaces the JNDI initial context with a proxy backed by a static map, so that a test decides
 * which names are bound. The tests expect ApplicationConfig to read the properties file a binding
 * names, to raise NamingException for an unbound name, and to look the name up again on a later
 * call after a failure. The last test checks how PrincipalUtil splits principal names.
 */
package ch.fendenix.stvbe.common.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import junit.framework.TestCase;

/**
 * ApplicationConfig reads the properties file that a JNDI entry names, and PrincipalUtil's rules on
 * principal names. The host's JNDI (the application server's) is played by TestContextFactory.
 */
public class ApplicationConfigTest extends TestCase {

	/**
	 * Shared by all tests and never cleared, so each test uses its own JNDI name.
	 */
	static final Map<String, Object> BINDINGS = new HashMap<String, Object>();

	/**
	 * Public and static with an implicit no-argument constructor, because JNDI creates the factory
	 * reflectively from the class name in the system property.
	 */
	public static class TestContextFactory implements InitialContextFactory {
		public Context getInitialContext(Hashtable<?, ?> environment) {
			return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
					new InvocationHandler() {
						public Object invoke(Object proxy, Method method, Object[] args) {
							// Only lookup answers, with the bound value or null; every other
							// Context method returns null.
							return "lookup".equals(method.getName()) ? BINDINGS.get(String.valueOf(args[0])) : null;
						}
					});
		}
	}

	public void testPropertiesFromJndi() throws Exception {
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, TestContextFactory.class.getName());
		BINDINGS.put("java:/conf/app", "app-test.properties");
		ApplicationConfig config = new ApplicationConfig("java:/conf/app", 60000);
		assertEquals("http://localhost:8089/ictax/ICTaxAdapterService", config.getProperty("ictax.service.uri"));
		assertNull(config.getProperty("unknown"));
		try {
			new ApplicationConfig("java:/conf/missing", 0).getProperty("x");
			fail("missing JNDI entry accepted");
		} catch (NamingException e) {
			// expected
		}
	}

	public void testFirstLoadFailedIsRetried() throws Exception {
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, TestContextFactory.class.getName());
		// The constructor succeeds while the name is unbound; the failure only shows at the first
		// getProperty.
		ApplicationConfig config = new ApplicationConfig("java:/conf/later", 60000);
		try {
			config.getProperty("ictax.service.uri");
			fail("missing JNDI entry accepted");
		} catch (NamingException e) {
			// not bound yet
		}
		// Binding after the failure makes the next getProperty succeed, so a failed load is not
		// kept.
		BINDINGS.put("java:/conf/later", "app-test.properties");
		assertEquals("http://localhost:8089/ictax/ICTaxAdapterService", config.getProperty("ictax.service.uri"));
	}

	public void testPrincipalNames() {
		// The digits before the dot come back as the ZPV number and the digit after it as the Fall
		// id.
		assertEquals(12345678, PrincipalUtil.getZpvNummer("12345678.3@taxme-online.sv.fin.be.ch"));
		assertEquals(3, PrincipalUtil.getFallId("12345678.3@taxme-online.sv.fin.be.ch"));
		// Without a dot, the whole part before @ is the number.
		assertEquals(87654321, PrincipalUtil.getZpvNummer("87654321@taxme-vertrag.sv.fin.be.ch"));
		assertTrue(PrincipalUtil.isTaxMeOnlineLoadTestUser("42.1@taxme-online.sv.fin.be.ch"));
		assertTrue(PrincipalUtil.isBatchUser("steuerlauf@batch-user.sv.fin.be.ch"));
		assertFalse(PrincipalUtil.isBatchUser("steuerlauf"));
		try {
			// This principal has no part after a dot, so asking for its Fall id must raise
			// IllegalArgumentException.
			PrincipalUtil.getFallId("87654321@taxme-vertrag.sv.fin.be.ch");
			fail("fall id of a TaxMe-Vertrag user");
		} catch (IllegalArgumentException e) {
			// expected
		}
	}
}
