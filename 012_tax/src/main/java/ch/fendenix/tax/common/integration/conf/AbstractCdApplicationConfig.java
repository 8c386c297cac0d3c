package ch.fendenix.tax.common.integration.conf;

import ch.fendenix.tax.common.transfer.failure.ApplicationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Configuration of a desktop (CD) application: the application's properties, read from the
 * class path resource <code>/app-specific-cd.properties</code> or from a given stream and kept in
 * memory.
 */
public abstract class AbstractCdApplicationConfig extends ApplicationConfig
{
	public static final String APP_SPECIFIC_CD_PROPERTIES = "/app-specific-cd.properties";

	private final PropertiesConfiguration configuration = new PropertiesConfiguration();

	/**
	 * Reads the application's properties from the class path, when the resource is there.
	 */
	public AbstractCdApplicationConfig()
	{
		// getResourceAsStream gives null when the resource is missing, and the configuration then
		// stays empty.
		this(AbstractCdApplicationConfig.class.getResourceAsStream(APP_SPECIFIC_CD_PROPERTIES));
	}

	/**
	 * Reads the application's properties from the given stream (none when null) and closes it.
	 */
	public AbstractCdApplicationConfig(final InputStream properties)
	{
		super();
		// This must be set before load, or values that contain commas are split into lists of
		// values.
		configuration.setDelimiterParsingDisabled(true);
		if (properties != null)
		{
			try
			{
				configuration.load(properties);
			} catch (final ConfigurationException e)
			{
				// A read error fails construction; the finally still closes the stream.
				throw new ApplicationException("can't read the application properties", e);
			} finally
			{
				try
				{
					// The stream is closed in every case, so a caller can't read from it
					// afterwards.
					properties.close();
				} catch (final IOException e)
				{
					// nothing left to read
				}
			}
		}
	}

	@Override
	protected Configuration getConfiguration()
	{
		return configuration;
	}

	@Override
	protected void addPropertyDirect(final String key, final Object value)
	{
		// addProperty adds to the values already under the key instead of replacing them.
		getConfiguration().addProperty(key, value);
	}

	@Override
	protected void clearPropertyDirect(final String key)
	{
		getConfiguration().clearProperty(key);
	}

	@Override
	public boolean isEmpty()
	{
		return getConfiguration().isEmpty();
	}

	@Override
	public boolean containsKey(final String key)
	{
		return getConfiguration().containsKey(key);
	}

	@Override
	public Object getProperty(final String key)
	{
		return getConfiguration().getProperty(key);
	}

	@Override
	public Iterator<String> getKeys()
	{
		return getConfiguration().getKeys();
	}
}
