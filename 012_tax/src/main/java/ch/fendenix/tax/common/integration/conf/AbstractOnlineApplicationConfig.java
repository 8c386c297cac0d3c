package ch.fendenix.tax.common.integration.conf;

import ch.fendenix.tax.common.ejb.util.EJBBeanInjector;
import ch.fendenix.tax.common.presentation.common.print.FormRendererConfiguration;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;

/**
 * Configuration for the online application; every key is looked up with the project prefix added
 * in front of it.
 */
public abstract class AbstractOnlineApplicationConfig extends ApplicationConfig
{
	public static final String LOGOUT_REDIRECT = "logout.redirect";
	public static final String DEMO_MODUS_URL = "demo.modus.url";
	public static final String JNDI_PREFIX = "jndi.prefix";
	public static final String EAR_PREFIX = "ear.prefix";
	public static final String EXTERNAL_SERVER_URL = "external.url";
	public static final String SYSTEM_STATE_REFRESH_INTERVAL = "SystemStateRefreshInterval";
	public static final String STATIC_URL_PREFIX = "static.content.url.prefix";

	/**
	 * Fails with a ClassCastException if the registered configuration is not an online
	 * configuration.
	 */
	public static AbstractOnlineApplicationConfig getInstance()
	{
		return (AbstractOnlineApplicationConfig) ApplicationConfig.getInstance();
	}

	public AbstractOnlineApplicationConfig()
	{
		super();
	}

	/**
	 * The application's bundled properties (keys with the project prefix, e.g. "tmo.steuerjahr").
	 */
	private final PropertiesConfiguration bundledConfiguration = new PropertiesConfiguration();

	/**
	 * The external configuration file named by the bundled properties, reloaded when it changes;
	 * null when none is named.
	 */
	private PropertiesConfiguration fileConfiguration;

	/**
	 * Reads the bundled properties from the given stream (none when null).
	 */
	public AbstractOnlineApplicationConfig(final InputStream bundledProperties)
	{
		super();
		bundledConfiguration.setDelimiterParsingDisabled(true);
		if (bundledProperties != null)
		{
			try
			{
				bundledConfiguration.load(bundledProperties);
			} catch (final ConfigurationException e)
			{
				throw new ApplicationException("can't read the bundled configuration", e);
			}
		}
	}

	/**
	 * Reads the bundled properties and the external configuration file whose path the bundled
	 * properties hold under configFileKey (resolved by getConfigFileUrl); the file's values replace
	 * the bundled ones and it is read again when it changed, checked at most every refreshDelay ms.
	 */
	public AbstractOnlineApplicationConfig(final InputStream bundledProperties, final String configFileKey,
		final int refreshDelay)
	{
		this(bundledProperties);
		final String configuredPath = bundledConfiguration.getString(configFileKey);
		if (configuredPath != null)
		{
			final URL url = getConfigFileUrl(configuredPath);
			try
			{
				fileConfiguration = new PropertiesConfiguration();
				fileConfiguration.setDelimiterParsingDisabled(true);
				fileConfiguration.load(url);
				fileConfiguration.setURL(url);
			} catch (final ConfigurationException e)
			{
				throw new ApplicationException("can't read the configuration file " + url, e);
			}
			final FileChangedReloadingStrategy reloading = new FileChangedReloadingStrategy();
			reloading.setRefreshDelay(refreshDelay);
			fileConfiguration.setReloadingStrategy(reloading);
		}
	}

	/**
	 * The URL of the external configuration file named in the bundled properties; by default the
	 * path as a file of this machine.
	 */
	protected URL getConfigFileUrl(final String configuredPath)
	{
		try
		{
			return new File(configuredPath).toURI().toURL();
		} catch (final MalformedURLException e)
		{
			throw new ApplicationException("could not build path to config file: " + configuredPath, e);
		}
	}

	/**
	 * The JNDI context of the application's environment entries (e.g. "java:app/env/tmo"), which
	 * take precedence over both files; null (default): none are read.
	 */
	protected String getEnvEntryJndiPrefix()
	{
		return null;
	}

	public String getDatasourcesJndiPath()
	{
		final String path = this.getString("datasources.jndipath");

		// Falls back to the "java:" namespace when no JNDI path is configured.
		return (path != null) ? path : "java:";
	}

	public String getContextPath()
	{
		String path = this.getString("servlet.context.path");

		// An empty context path is treated as missing and raises an ApplicationException.
		if (path == null || "".equals(path))
			throw new ApplicationException("error looking up servlet.context.path");
		return path;
	}

	public String getHelpActionJavascriptOnfocus()
	{
		return this.getString("helpaction.javascript.onfocus");
	}

	public String getHelpActionJavascriptOnclick()
	{
		return this.getString("helpaction.javascript.onclick");
	}


	public String getBreadcrumbsDelimiter()
	{
		return this.getString("tmo.breadcrumbs.delimiter");
	}

	public boolean isForcingRecalculateOnInit()
	{
		return this.getBoolean("forceRecalculateOnInit", false);
	}

	public boolean isLMIAutoRenderEnabled() {
		return this.getBoolean("lmiautorender", false);
	}

	public boolean isStatusIconsTooltipEnabled() {
		return this.getBoolean("status.icons.tooltip.enabled", false);
	}

	/**
	 * Returns null when no injector class is configured; the cast is not checked against
	 * EJBBeanInjector.
	 */
	public Class<EJBBeanInjector> getDVEJBBeanInjectorClass() throws ClassNotFoundException
	{
		final String className = this.getString("dvejb.bean.injector.class");
		if (className == null)
		{
			return null;
		} else
		{
			return (Class<EJBBeanInjector>) Class.forName(className);
		}
	}

	public URL getDemoModusUrl()
	{
		return this.getURL(DEMO_MODUS_URL);
	}

	/**
	 * The tax year is appended to the prefix, so prefix "/static/" in year 2020 gives
	 * "/static/2020".
	 */
	public String getStaticContentUrlPrefix()
	{
		return this.getString(STATIC_URL_PREFIX) + this.getJahr();
	}

	/**
	 * The tax year is appended to the prefix in the same way.
	 */
	public String getEarName()
	{
		return this.getString(EAR_PREFIX) + this.getJahr();
	}

	public String getJndiName()
	{
		return this.getString(JNDI_PREFIX) + this.getJahr();
	}

	public String getLogoutRedirect()
	{
		return this.getString(LOGOUT_REDIRECT);
	}

	public URL getExternalServerUrl()
	{
		return this.getURL(EXTERNAL_SERVER_URL);
	}

	/**
	 * Returns null when no refresh interval is configured.
	 */
	public Integer getSystemStateRefreshInterval()
	{
		return this.getInteger(SYSTEM_STATE_REFRESH_INTERVAL, null);
	}

	public String getHelpUrlPrefix()
	{
		return getStaticContentUrlPrefix();
	}

	/**
	 * With prefix "p" the key "jahr" is looked up as "p.jahr"; with no prefix the key is used as
	 * given.
	 */
	@Override
	public Object getProperty(final String key)
	{

		final String projectPrefix = getProjectPrefix();

		String internalKey = key;
		if (projectPrefix != null)
		{
			internalKey = projectPrefix + '.' + key;
		}

		return getPropertyInternal(internalKey);
	}

	/**
	 * The value of a key with project prefix ("tmo.steuerjahr"): the environment entry below
	 * getEnvEntryJndiPrefix() named by the key without prefix ("java:app/env/tmo/steuerjahr"), else
	 * the external file's value, else the bundled one.
	 */
	protected Object getPropertyInternal(final String key)
	{
		final String envEntryPrefix = getEnvEntryJndiPrefix();
		if (envEntryPrefix != null)
		{
			final String prefix = getProjectPrefix() != null ? getProjectPrefix() + '.' : "";
			try
			{
				return new InitialContext().lookup(envEntryPrefix + "/"
					+ (key.startsWith(prefix) ? key.substring(prefix.length()) : key));
			} catch (final NamingException e)
			{
				// no such environment entry
			}
		}
		if (fileConfiguration != null && fileConfiguration.containsKey(key))
		{
			return fileConfiguration.getProperty(key);
		}
		return bundledConfiguration.getProperty(key);
	}

	@Override
	protected Configuration getConfiguration()
	{
		return bundledConfiguration;
	}

	@Override
	protected void addPropertyDirect(final String key, final Object value)
	{
		bundledConfiguration.addProperty(internalKey(key), value);
	}

	@Override
	protected void clearPropertyDirect(final String key)
	{
		bundledConfiguration.clearProperty(internalKey(key));
	}

	@Override
	public boolean containsKey(final String key)
	{
		return getProperty(key) != null;
	}

	@Override
	public boolean isEmpty()
	{
		return bundledConfiguration.isEmpty() && (fileConfiguration == null || fileConfiguration.isEmpty());
	}

	@Override
	public Iterator<String> getKeys()
	{
		final Set<String> keys = new LinkedHashSet<String>();
		final String prefix = getProjectPrefix() != null ? getProjectPrefix() + '.' : "";
		for (final Configuration configuration : new Configuration[] { bundledConfiguration, fileConfiguration })
		{
			if (configuration != null)
			{
				for (final Iterator<String> it = configuration.getKeys(); it.hasNext();)
				{
					final String key = it.next();
					if (key.startsWith(prefix))
					{
						keys.add(key.substring(prefix.length()));
					}
				}
			}
		}
		return keys.iterator();
	}

	private String internalKey(final String key)
	{
		return getProjectPrefix() != null ? getProjectPrefix() + '.' + key : key;
	}

	private static final String USE_CD_MAIN_HELP_FOR_FORMS = "use.cd.main.help.for.forms";
	public boolean isUsingCDMainHelpForForms() {
		return getBoolean(USE_CD_MAIN_HELP_FOR_FORMS, false);
	}

	/**
	 * Gibt die default print configuration zurueck.
	 * Der default ist new FormRendererConfiguration().
	 * Kann in Subklasse fuer spezifische implementationen geaendert werden
	 * @return a configuration instance
	 */
	public FormRendererConfiguration getDefaultPrintConfiguration() {
		return new FormRendererConfiguration();
	}

}
