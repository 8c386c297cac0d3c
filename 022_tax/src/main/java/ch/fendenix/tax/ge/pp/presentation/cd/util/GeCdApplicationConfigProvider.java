/*
 * Builds the CD module configuration by loading /app-specific-cd.properties from the classpath
 * into a GeCdApplicationConfig. It then passes that object through
 * GeConstants.initApplicationConfiguration, and load returns whatever that call returns.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.util;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.integration.conf.ApplicationConfigProvider;
import ch.fendenix.tax.ge.pp.utils.GeConstants;

import org.apache.commons.configuration.ConfigurationException;

/**
 * Configuration provider fuer das CD Modul
 */
public class GeCdApplicationConfigProvider extends ApplicationConfigProvider {

   public static final String APP_SPECIFIC_CD_PROPERTIES_FILENAME = "/app-specific-cd.properties";

   @Override
   protected ApplicationConfig load() {
      GeCdApplicationConfig config = new GeCdApplicationConfig();
      try {
         config.copyProperties(GeCdApplicationConfig.class.getResourceAsStream(APP_SPECIFIC_CD_PROPERTIES_FILENAME));
      } catch (ConfigurationException e) {
         // A read failure surfaces as an unchecked IllegalArgumentException, so load declares no
         // checked exception.
         throw new IllegalArgumentException("Failed to read configuration file");
      }
      return GeConstants.initApplicationConfiguration(config);
   }
}
