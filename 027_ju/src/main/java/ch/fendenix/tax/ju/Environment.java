/*
 * Works out once, when the class is first initialised, which deployment environment the
 * application runs in, using the "environment" key of the application config and falling back to
 * PRODUCTION when the key is absent. getCurrentEnvironment then returns that fixed value on every
 * call. Of the four constants, only PRODUCTION has its production flag set.
 */
package ch.fendenix.tax.ju;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum Environment {
	PRODUCTION(true),
	VALIDATION(false),
	LOCAL(false),
	MOCKED(false);

	private static final Logger LOG = LoggerFactory.getLogger(JuUtil.class);

	public static final String ENVIRONMENT_KEY = "environment";

	public static final Environment DEFAULT_ENVIRONMENT = PRODUCTION;

	private final boolean production;

	private static final Environment CURRENT_ENVIRONMENT;

	Environment(boolean
			            production) {
		this.production = production;
	}

	public boolean isProduction() {
		return production;
	}

	@NonNull
	public static Environment getCurrentEnvironment() {
		return CURRENT_ENVIRONMENT;
	}

	// reads the environment from the application config, falling back to the default
	static {
		Environment env = null;
		// The lookup ignores case because the value is upper-cased before valueOf, so "validation"
		// selects VALIDATION. An unknown name such as "test" throws IllegalStateException here,
		// which makes initialisation of the enum fail.
		final String envString = ApplicationConfig.getInstance().getString(ENVIRONMENT_KEY);
		if (envString != null) {
			try {
				env = valueOf(envString.toUpperCase());
			} catch (final IllegalArgumentException e) {
				final String errMsg = "Invalid environment definition: " + envString;
				throw new IllegalStateException(errMsg, e);
			}
		} else {
			LOG.debug("No environment defined in application config.");
		}
		// env is still null only when the config has no environment key.
		if (env == null) {
			env = DEFAULT_ENVIRONMENT;
		}
		CURRENT_ENVIRONMENT = env;
	}

}
