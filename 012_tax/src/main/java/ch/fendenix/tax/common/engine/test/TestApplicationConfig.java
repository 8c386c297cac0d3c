/*
 * Supplies test configuration: properties come from the optional class-path resource
 * /test-config.properties into an in-memory PropertiesConfiguration, and key lookups delegate to
 * it, while the year is fixed and engine ids are refused.
 */
package ch.fendenix.tax.common.engine.test;

import ch.fendenix.tax.common.integration.conf.AbstractOnlineApplicationConfig;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;

import java.io.InputStream;
import java.util.Iterator;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class TestApplicationConfig extends AbstractOnlineApplicationConfig {

	private final PropertiesConfiguration config;

	public TestApplicationConfig() {
		config = new PropertiesConfiguration();

		try {
			InputStream in = TestApplicationConfig.class.getResourceAsStream("/test-config.properties");
			// A missing resource leaves the configuration empty without error.
			if (in != null) {
				copyProperties(in);
			}
		} catch (ConfigurationException e) {
			throw new ApplicationException("Could not copy properties from /test-config.properties resource");
		}
	}

	@Override
	public String getEarName() {
		// With ear.prefix "tax" this yields "tax2010-ear".
		return getConfiguration().getString("ear.prefix") + getJahr() + "-ear";
	}

	@Override
	public int getJahr() {
		// Fixed, whatever the properties file holds.
		return 2010;
	}

	@Override
	public String getEngineId(String user) {
		// Throws for every user.
		throw new ApplicationException("asked user for demo is no known demo user");
	}

	@Override
	public boolean containsKey(String key) {
		return config.containsKey(key);
	}

	@Override
	public void clearProperty(final String key) {
		config.clearProperty(key);
	}

	@Override
	public boolean isEmpty() {
		return config.isEmpty();
	}

	@Override
	public Object getPropertyInternal(String key) {
		return config.getProperty(key);
	}

	@Override
	public Iterator<String> getKeys() {
		return config.getKeys();
	}

	@Override
	protected Configuration getConfiguration() {
		return config;
	}

	protected void addPropertyDirect(final String key, final Object value) {
		// Adds rather than replaces, so a repeated key accumulates several values.
		config.addProperty(key, value);
	}
}
