package ch.fendenix.tax.common.integration.conf;

import ch.fendenix.tax.common.ejb.util.EJBBeanInjector;
import ch.fendenix.tax.common.presentation.common.print.FormRendererConfiguration;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;

import java.net.URL;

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

	protected abstract Object getPropertyInternal(String key);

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
