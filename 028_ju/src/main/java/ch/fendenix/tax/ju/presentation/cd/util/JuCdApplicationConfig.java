/*
 * Builds the read-only application configuration for the CD side of this tax program. On
 * construction it collects properties from an optional local file, the JVM system properties and a
 * bundled classpath resource into one object. It then exposes them through a composite that also
 * answers keys without the configuration prefix. Provider creates a fresh instance on each load,
 * and writes through addPropertyDirect are refused.
 */
package ch.fendenix.tax.ju.presentation.cd.util;

import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.tax.common.integration.conf.AbstractCdApplicationConfig;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.integration.conf.ApplicationConfigProvider;
import ch.fendenix.tax.common.presentation.cd.util.SystemIdentifier;
import ch.fendenix.tax.ju.InternalFailureException;
import ch.fendenix.tax.ju.SystemInfo;
import ch.fendenix.tax.ju.engine.calcitems.CFMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.SystemConfiguration;

/**
 * DVB Tax-me application config for the CD side.
 *
 */
public class JuCdApplicationConfig extends AbstractCdApplicationConfig {
	public static final String CONFIG_PREFIX = "ch.fendenix.tax.ju";

	public static final File CD_APP_CONFIG = new File("app-config.properties");

	/**
	 * Fixed value: every caller gets 90000, whatever the configuration holds.
	 */
	public Integer getStartIndexForUserInsertedTableEntries() {
		return 90000;
	}


	/**
	 * Returns null for every user; no engine id is taken from the configuration.
	 */
	public String getEngineId(String user) {
		return null;
	}


	/**
	 * Set once in the constructor and returned by getConfiguration; it is the only source the base
	 * class reads from.
	 */
	private final Configuration configuration;

	protected JuCdApplicationConfig() {
		try {
			final PropertiesConfiguration props = new PropertiesConfiguration();
			// The local file is optional and is skipped when absent, but a file that exists and
			// fails to parse ends in the outer catch.
			if (CD_APP_CONFIG.isFile())
				props.load(CD_APP_CONFIG);
			props.copy(new SystemConfiguration());
			try {
				// The bundled resource is mandatory: a ConfigurationException here is turned into
				// an InternalFailureException.
				props.load(JuCdApplicationConfig.class.getResourceAsStream("/app-specific-cd.properties"));
			}
			catch (ConfigurationException e) {
				throw new InternalFailureException("Failed to load bundled configuration file.", e);
			}
			final CompositeConfiguration composite = new CompositeConfiguration(props);
			// Keys are looked up first in full and then with the prefix removed, so
			// "ch.fendenix.tax.ju.x" also answers a lookup of "x".
			composite.addConfiguration(props.subset(CONFIG_PREFIX));
			this.configuration = composite;
		}
		catch (ConfigurationException e) {
			// Covers the local file load, so a broken app-config.properties also stops
			// construction.
			throw new InternalFailureException("Failed to load bundled configuration file.", e);
		}
	}




	/**
	 * ApplicationConfigProvider implementation
	 *
	 */
	public static class Provider extends ApplicationConfigProvider {
		protected ApplicationConfig load() {
			return new JuCdApplicationConfig();
		}
	}



	@Override
	protected void addPropertyDirect(String key, Object value) {
		// Any attempt to add a property fails, so the configuration can only be read.
		throw new UnsupportedOperationException("This configuration is read-only.");
	}

	@Override
	protected Configuration getConfiguration() {
		return this.configuration;
	}


	@Override
	public Map<String, ElementParser> getAdditionalXmlParsers() {
		// A new map is built on each call, holding a single parser under the element name
		// "ju-message".
		final Map<String, ElementParser> parsers = new HashMap<>();
		parsers.put("ju-message", new CFMessage.XMLFactory());
		return parsers;
	}


	/**
	 * Gets some system informations.
	 *
	 * @return a summary of the running system.
	 */
	public static SystemInfo getSystemInfo() {
		// Java runtime informations:
		return new SystemInfo(
				SystemIdentifier.getOSIdentifier(),
				SystemIdentifier.getJVMIdentifier());
	}
}
