package ch.fendenix.tax.ge.pm.presentation.cd;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.ge.pm.presentation.cd.upload.CryptoSession;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents run-time environment information.
 */
public enum Environment {
	PROD, // production environment: should only use production features
	DEV, // development environment, should use all available test Features
	MOCKED; // special environment which is used if config (file) is not available: should be mocked

	private static final Logger LOG = LoggerFactory.getLogger(Environment.class);
	public static final String ENV_KEY = "env";
	public static final Environment DEFAULT_ENVIRONMENT = PROD;

	/**
	 * Determines the environment that the current runtime session is running on.
	 *
	 */
	public static Environment getCurrentEnvironment() {

		// catch RuntimeException for a basic "mocked environment" implementation
		try {
			// Any RuntimeException from the config check counts as "not initialized", so the
			// mocked key is used instead of a real one; this check must run before reading
			// ENV_KEY.
			TaxmeConfig.check();
		} catch (final RuntimeException e) {
			LOG.info("TaxmeConfig not initialized, assume mocked environment");
			return Environment.MOCKED;
		}

		final String envName = TaxmeConfig.getString(ENV_KEY);
		if (envName == null) {
			return DEFAULT_ENVIRONMENT;
		}
		try {
			// valueOf is case-sensitive and needs the exact constant name, so "prod" or "Dev" fall
			// back to PROD.
			return Environment.valueOf(envName);
		} catch (final IllegalArgumentException e) {
			LOG.error("Unknown environment specified in configuration: {}, assume default", envName);
			return DEFAULT_ENVIRONMENT;
		}
	}

	/**
	 * Retrieves the publicKey depending on the current environment.
	 */
	public static InputStream getUploadPublicKeyStream() {
		// PROD and DEV share one key; only a missing or failing config selects the mocked key.
		switch (Environment.getCurrentEnvironment()) {
		case PROD:
		case DEV:
			// The resource is resolved relative to the CryptoSession package, not this one; the
			// caller owns and must close the returned stream, which may be null if the resource is
			// absent.
			return CryptoSession.class.getResourceAsStream("afc-key.public");
		case MOCKED:
			return CryptoSession.class.getResourceAsStream("test-key-mocked.public");
		default:
			assert false : "Unreachable code path";
			return null;
		}
	}
}
