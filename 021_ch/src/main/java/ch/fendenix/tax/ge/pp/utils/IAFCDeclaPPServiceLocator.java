package ch.fendenix.tax.ge.pp.utils;

import ch.ge.afc.ael.bo.depotdeclaration.pp.metier.IAFCDeclaPP;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicReference;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to provide a pre-configured instance of {@link IAFCDeclaPP}.
 */
public final class IAFCDeclaPPServiceLocator {

	private static final Logger LOG = LoggerFactory.getLogger(IAFCDeclaPPServiceLocator.class);

	/**
	 * Class private constructor.
	 */
	private IAFCDeclaPPServiceLocator() {
		// Forbid instantiation
	}

	public static final String IAFCDECLAPP_IMPL_SYSPROP_NAME = "afc.declapp.impl.jndi.name";

	public static final String PROVIDER_URL_JNDI_PATH = "java:/env/java/naming/provider/url";

	// Lazily initialized JNDI environment
	private static final AtomicReference<Hashtable<String, String>> IAFCDECLAP_JNDI_ENV = new AtomicReference<>();

	/**
	 * @return an instance of {@link IAFCDeclaPP} implementation via JNDI lookup
	 * @throws NoBackendException if some frameworks objects cannot be found
	 */
	public static synchronized IAFCDeclaPP lookupIAFCDeclaPPImpl() {
		// Every call performs a fresh JNDI lookup; only the environment is cached. Being
		// synchronized, the environment is computed by one thread at a time.
		try {
			// Retrieve IAFCDeclaPP implementation JNDI path
			final String jndiPath = System.getProperty(IAFCDECLAPP_IMPL_SYSPROP_NAME);
			// A missing or blank property fails at once with NoBackendException.
			if (jndiPath == null || jndiPath.trim().length() == 0) {
				throw new NoBackendException("Cannot retrieve IAFCDeclaPP implementation JNDI path, no value defined for "
					+ IAFCDECLAPP_IMPL_SYSPROP_NAME + " in system properties");
			}

			// Retrieve JNDI environment used to perform the lookup, nothing if default
			Hashtable<String, String> env = IAFCDECLAP_JNDI_ENV.get();
			// An empty table is cached and means the default JNDI settings. A null result leaves
			// the cache empty, so the next call retrieves the environment again.
			if (env == null) {
				env = retrieveIAFCDeclaPPJNDIEnv();
				IAFCDECLAP_JNDI_ENV.set(env);
			}

			// Retrieve instance
			assert env != null;
			final Context context = new InitialContext(env);
			final Object iafcDeclaPPImplObj = context.lookup(jndiPath);

			// A null lookup result also fails this check.
			if (!(iafcDeclaPPImplObj instanceof IAFCDeclaPP)) {
				throw new NoBackendException(iafcDeclaPPImplObj + " is not a valid IAFCDeclaPP implementation");
			}

			return (IAFCDeclaPP)iafcDeclaPPImplObj;
		} catch (NamingException e) {
			throw new NoBackendException("Cannot retrieve IAFCDeclaPP implementation JNDI path", e);
		}
	}

	/**
	 * @return some JNDI environment for specific IAFCDeclaPP retrieval <tt>null</tt> if unable to perform some
	 *         customized lookup
	 */
	private static Hashtable<String, String> retrieveIAFCDeclaPPJNDIEnv() {
		// Create an initial context to perform some JNDI lookup
		final InitialContext initialContext;
		try {
			initialContext = new InitialContext();
		} catch (NamingException e) {
			LOG.warn("Failed to retrieve JNDI initial context", e);
			// Null is returned only here. Every other outcome yields a table.
			return null;
		}

		// Retrieve JNDI provider URL to be used to look up IAFCDeclaPP implementation
		Hashtable<String, String> env = null;
		try {
			// Retrieve provider URL
			final Object providerUrlObj = initialContext.lookup(PROVIDER_URL_JNDI_PATH);
			// A value that is not a String is logged and ignored, falling back to the default
			// environment.
			if (providerUrlObj instanceof String) {
				final String providerUrl = (String)providerUrlObj;

				// Build JNDI environment to be used to retrieve IAFCDeclaPP implementation
				env = new Hashtable<>(1);
				env.put(Context.PROVIDER_URL, providerUrl);
				LOG.info("IAFCDeclaPP will be retrieved using the JNDI provider {}", providerUrl);
			} else {
				LOG.error("Invalid system provider url ({}), expected String, got {}",
					PROVIDER_URL_JNDI_PATH, providerUrlObj != null ? providerUrlObj.getClass().getName() : "null");
			}
		} catch (NamingException e) {
			LOG.info("Cannot find provider URL from JNDI property {} ({})", PROVIDER_URL_JNDI_PATH, e.getMessage());
		}

		// An empty table means the default JNDI environment.
		return env != null ? env : new Hashtable<String, String>(0);
	}

}
