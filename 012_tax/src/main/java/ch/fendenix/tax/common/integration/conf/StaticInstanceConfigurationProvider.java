package ch.fendenix.tax.common.integration.conf;

import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a static reference to a application configuration instance. If this object's instance is not set, this
 * provider declares itself as inapt.
 *
 */
public class StaticInstanceConfigurationProvider extends ApplicationConfigProvider {

	private static final Logger LOG = LoggerFactory.getLogger(StaticInstanceConfigurationProvider.class);

	/**
	 * Shared by every instance created through the service loader, so a value set once is seen by
	 * all of them.
	 */
	private static final AtomicReference<ApplicationConfig> INSTANCE_REF = new AtomicReference<>();

	/**
	 * Sets the config intance to return. Replaces the value returned by {@linkplain #load()} for all threads.
	 *
	 * @param instance configuration instance to be returned
	 */
	public static void setInstance(ApplicationConfig instance) {
		// Swapping atomically means concurrent setters each see exactly one previous value, and
		// only a real replacement is logged.
		ApplicationConfig previousInstance = INSTANCE_REF.getAndSet(instance);
		if (previousInstance != null) {
			LOG.warn("Replaced static configuration instance {} with {}", previousInstance, instance);
		}
	}

	@Override
	public ApplicationConfig load() {
		// Returning null makes the lookup loop in the base class move on to the next provider.
		return INSTANCE_REF.get();
	}
}
