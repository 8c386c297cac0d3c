/*
 * Supplies the application configuration by filling a new GeCdApplicationConfig from the classpath
 * resource /app-specific-cd.properties.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.util;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.integration.conf.ApplicationConfigProvider;

import org.apache.commons.configuration.ConfigurationException;

public class GeCdApplicationConfigProvider extends ApplicationConfigProvider {

    @Override
    protected ApplicationConfig load() {
        GeCdApplicationConfig config = new GeCdApplicationConfig();
        try {
            config.copyProperties(GeCdApplicationConfig.class.getResourceAsStream("/app-specific-cd.properties"));
        } catch (ConfigurationException e) {
            // A read failure is unchecked here, so the caller gets no partial configuration.
            throw new IllegalStateException("Failed to read configuration", e);
        }
        return config;
    }
}
