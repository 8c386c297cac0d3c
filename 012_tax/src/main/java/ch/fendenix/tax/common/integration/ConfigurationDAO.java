/*
 * Declares stored configuration access: global values read and written by key, per-user-number
 * property maps and single properties, a persistence media test, and lookups of configuration
 * filenames and resource keys by locale.
 */
package ch.fendenix.tax.common.integration;

import java.util.Locale;
import java.util.Map;

public interface ConfigurationDAO  {
	String getConfiguration(String key);
	void writeConfiguration(String key, String value, String bekannterMaxUserNummer);
	void persistenceMediaTest();
	String getConfigurationFilename(String filenameWithoutVersion);

	String getResourcesKey(Locale locale);

    Map<String, String> getProperty(Integer userNummer);

    String getProperty(Integer userNummer, String propertyKey);

    void setProperty(Integer userNummer, String key, String value);
}
