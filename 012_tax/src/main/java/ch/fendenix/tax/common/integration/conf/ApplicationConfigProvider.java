package ch.fendenix.tax.common.integration.conf;

import java.util.Iterator;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provider service for application configuration.
 *
 */
public abstract class ApplicationConfigProvider {

	private static final Logger LOG = LoggerFactory.getLogger(ApplicationConfigProvider.class);

	/**
	 * Loads the application config from the service loader implementations. The implementations are queried in
	 * order and the first non-null instance is returned immediately.
	 *
	 * @return application config instance, NULL if no provider returned one
	 */
	public static ApplicationConfig getConfiguration() {
		// Stays null when no provider is registered or every provider returns null, so callers
		// must handle a null result.
		ApplicationConfig config = null;
		try {
			for (final ApplicationConfigProvider provider : ServiceLoader.load(ApplicationConfigProvider.class)) {
				config = provider.load();
				LOG.debug("Querying application config provider {}: {}", provider, config);
				if (config != null) {
					break;
				}
			}
		} catch (ServiceConfigurationError err) {
			// A broken provider registration aborts the whole lookup, even when a later provider
			// could have supplied a config.
			throw new IllegalStateException("configuration error: cannot retrieve application configuration " +
					" provider instance.", err);
		}
		return config;
	}

	/**
	 * Loads the application config instance.
	 *
	 * @return config instance, maybe NULL
	 */
	protected abstract ApplicationConfig load();
}
