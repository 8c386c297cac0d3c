/*
 * Supplies the application config by loading the classpath resource app-specific-cd.properties
 * into a new VdCdApplicationConfig whenever the base provider calls load.
 */
package ch.fendenix.tax.vd.presentation.cd.util;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.integration.conf.ApplicationConfigProvider;

import org.apache.commons.configuration.ConfigurationException;

/**
 * Provides the app-specific application config.
 */
public class VdCdApplicationConfigProvider extends ApplicationConfigProvider {
	@Override
	protected ApplicationConfig load() {
		VdCdApplicationConfig config = new VdCdApplicationConfig();
		try {
			config.copyProperties(VdCdApplicationConfig.class.getResourceAsStream("/app-specific-cd.properties"));
            return config;
		} catch (ConfigurationException e) {
			// A read failure becomes an unchecked IllegalStateException, so load returns no config
			// in that case.
			throw new IllegalStateException("Failed to read configuration", e);
		}
	}
}
