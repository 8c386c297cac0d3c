/*
 * Abstract base for the application's configuration on top of Commons Configuration's
 * AbstractConfiguration. Subclasses supply the backing store and the engine id per user, and this
 * class adds typed getters over fixed keys plus helpers that copy properties into the instance
 * from a file, stream, URL or the system properties. One shared instance is loaded lazily by
 * getInstance from ApplicationConfigProvider and then cached. Several names join a configured
 * prefix with the steuerjahr value, so steuerjahr must be set before those names are used.
 */
package ch.fendenix.tax.common.integration.conf;

import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ApplicationConfig extends AbstractConfiguration
	implements Configuration
{
	public ApplicationConfig()
	{
		super();
	}

	/**
	 * If new URL rejects the key's text, for example text without a protocol, the result is an
	 * ApplicationException that names both the key and the value.
	 */
	public URL getURL(final String key)
	{
		final String textValue = this.getString(key);

		try
		{
			return new URL(textValue);
		} catch (final MalformedURLException e)
		{
			throw new ApplicationException("Invalid URL for config-key: "
				+ key + " with value: " + textValue, e);
		}
	}

	/**
	 * defaultValue must not be null, because its text is built before the lookup; the default is
	 * then parsed the same way as a configured value.
	 */
	public URL getURL(final String key, final URL defaultValue)
	{
		final String textValue = this.getString(key, defaultValue.toString());

		try
		{
			return new URL(textValue);
		} catch (final MalformedURLException e)
		{
			throw new ApplicationException("Invalid URL for config-key: "
				+ key + " with value: " + textValue, e);
		}
	}

	/**
	 * Store supplied by each subclass; this class declares it but never calls it itself.
	 */
	protected abstract Configuration getConfiguration();

	/**
	 * Each copyProperties overload loads into a fresh PropertiesConfiguration with delimiter
	 * parsing off, so a value like a,b stays one string instead of becoming a list. copy() then
	 * writes every entry into this configuration, replacing the values of keys already present.
	 */
	public void copyProperties(final File file) throws ConfigurationException
	{
		PropertiesConfiguration config = new PropertiesConfiguration();
		config.setDelimiterParsingDisabled(true);
		config.load(file);
		this.copy(config);
	}

	public void copyProperties(final InputStream in) throws ConfigurationException
	{
		PropertiesConfiguration config = new PropertiesConfiguration();
		config.setDelimiterParsingDisabled(true);
		config.load(in);
		this.copy(config);
	}

	/**
	 * Same as above, but decodes the stream's bytes with the given encoding.
	 */
	public void copyProperties(final InputStream in, String encoding) throws ConfigurationException
	{
		PropertiesConfiguration config = new PropertiesConfiguration();
		config.setDelimiterParsingDisabled(true);
		config.load(in, encoding);
		this.copy(config);
	}

	public void copyProperties(final URL url) throws ConfigurationException
	{
		PropertiesConfiguration config = new PropertiesConfiguration();
		config.setDelimiterParsingDisabled(true);
		config.load(url);
		this.copy(config);
	}

	/**
	 * Takes only entries with String keys; each goes through setProperty, so a system property
	 * replaces an existing value of the same key.
	 */
	public void copySystemProperties() {
		final Properties props = System.getProperties();
		for (Map.Entry<Object,Object> prop : props.entrySet()) {
			if (prop.getKey() instanceof String) {
				final String key = (String) prop.getKey();

				setProperty(key, prop.getValue());
			}
		}
	}

	public static final TimeZone TIMEZONE = TimeZone.getTimeZone("Europe/Zurich");

	/**
	 * Null until setProjectPrefix is called; AbstractOnlineApplicationConfig puts it, plus a dot,
	 * in front of keys.
	 */
	protected String projectPrefix;

	// basic keys
	public static final String STEUERJAHR = "steuerjahr";
	public static final String ENGINE_ID = "engineId";
	public static final String ENGINE_ID_DOSSIER = "engineId.dossier";
	public static final String DATASOURCE_PREFIX = "datasource.prefix";

	// keys to default render targets
	private static final String DEFAULT_RENDER_STRING = "editRoot, navigationRoot, breadcrumbsRoot, messagesRoot, buttonsForm";
	public static final String DEFAULT_RENDER_ADDITIONAL_TARGETS_KEY = "default_render.additional_targets";

	// keys to version und reference numbers
	public static final String VERSION = "Version";
	public static final String RECEIPT_PRINT_DMK = "ReceiptDMK";


	public static final String KEY_NEXT_TABLE_START_INDEX = "next.table.start.index";
	/**
	 * Fallback start index used when next.table.start.index is missing or not positive.
	 */
	public static final Integer DEFAULT_NEXT_TABLE_ENTRY_START_INDEX = 90000;

	// misc options
	public static final String KEY_MAIL_TRANSPORT_PROTOCOL = "mail.transport.protocol";
	public static final String KEY_MAIL_SMTP_HOST = "mail.smtp.host";
	public static final String KEY_MAIL_SMTP_PORT = "mail.smtp.port";
	public static final String KEY_MAIL_SMTP_USER = "mail.smtp.user";
	public static final String KEY_SMTP_PASSWORD = "mail.smtp.password";
	public static final String KEY_MAIL_SENDER_ADDRESS = "mail.confirmation.sender.address";
	public static final String KEY_MAIL_SENDER_NAME = "mail.confirmation.sender.name";

	public static final String KEY_IMPORT_VALOREN_AS_CHF = "import.valoren.as.chf";

	public static final String KEY_PRINT_CLASSPATH = "print.classpath";

	public static final String KEY_USE_ICTAX = "use.ictax";
	public static final String URL_ICTAX_SERVICE = "ictax.service.uri";

	public static final String KEY_CHARSET = "charset";
	public static final String DEFAULT_CHARSET = "UTF-8";

	public static final String KEY_DMK_USER_LANGUAGE = "dmk.user.language";

	/**
	 * Null until setAdditionalXmlParsers is called; the getter returns the stored map itself.
	 */
	private Map<String, ElementParser> additionalXmlParsers;

	public static final int DEFAULT_SUGGESTIONS_MIN_CHARS = 2;
	public static final String KEY_SUGGESTIONS_MINCHARS="suggestions.minchars";

	private static final Logger LOG = LoggerFactory.getLogger(ApplicationConfig.class);

	/**
	 * Holds the cached configuration; the object also serves as the lock around its first
	 * assignment.
	 */
	private static class Mutex
	{

		ApplicationConfig config = null;

	}

	private static final Mutex MUTEX = new Mutex();

	/**
	 * Delegates to StaticInstanceConfigurationProvider and leaves MUTEX.config unchanged, so once
	 * getInstance has cached a config, that config keeps being returned.
	 */
	public static void setInstance(ApplicationConfig config)
	{
		StaticInstanceConfigurationProvider.setInstance(config);
	}

	/**
	 * Once a config is cached, it is returned without locking. Otherwise the second check inside
	 * the lock lets only one thread ask ApplicationConfigProvider. A null answer throws
	 * IllegalStateException and leaves the cache empty, so a later call tries again.
	 */
	public static ApplicationConfig getInstance()
	{
		if (MUTEX.config != null)
		{
			return MUTEX.config;
		} else
			synchronized (MUTEX)
			{
				if (MUTEX.config == null)
				{
					ApplicationConfig config = ApplicationConfigProvider.getConfiguration();

					if (config == null)
					{
						throw new IllegalStateException(
							"configuration error: please define your own implementation of "
								+ ApplicationConfigProvider.class.getName()
								+ " and register it in META-INF/services/"
								+ ApplicationConfigProvider.class.getName());
					}

					LOG.info("Loaded configuration instance: {}", config);

					MUTEX.config = config;
				}

				return MUTEX.config;
			}
	}

	public void setProjectPrefix(final String projectPrefix)
	{
		this.projectPrefix = projectPrefix;
	}

	public String getProjectPrefix()
	{
		return this.projectPrefix;
	}

	public String getMailTransportProtocol()
	{
		return this.getString(KEY_MAIL_TRANSPORT_PROTOCOL);
	}

	public String getMailSmtpHost()
	{
		return this.getString(KEY_MAIL_SMTP_HOST);
	}

	public String getMailSmtpPort()
	{
		return this.getString(KEY_MAIL_SMTP_PORT);
	}

	public String getMailSmtpUser()
	{
		return this.getString(KEY_MAIL_SMTP_USER);
	}

	public String getMailSmtpPassword()
	{
		return this.getString(KEY_SMTP_PASSWORD);
	}

	public String getMailSenderAdress()
	{
		return this.getString(KEY_MAIL_SENDER_ADDRESS);
	}

	public String getMailSenderName()
	{
		return this.getString(KEY_MAIL_SENDER_NAME);
	}


	/**
	 * Gives the configured Steuerjahr.
	 */
	public int getJahr()
	{
		// getInt is called without a default, so a missing steuerjahr is an error, not zero.
		return this.getInt(STEUERJAHR);
	}
	
	public int getVorjahr()
	{
		return getJahr() - 1;
	}

	/**
	 * Subclasses decide how the engine id for a user is found.
	 */
	public abstract String getEngineId(String user);

	/**
	 * The value of a key as text, null when the key is missing.
	 */
	public String getStringEntry(final String key)
	{
		return this.getString(key);
	}

	/**
	 * The value of a key as Boolean, null when the key is missing.
	 */
	public Boolean getBooleanEntry(final String key)
	{
		return this.getBoolean(key, null);
	}

	public boolean entryExists(final String key)
	{
		return this.containsKey(key);
	}

	/**
	 * Joins prefix and year as text: prefix ds with steuerjahr N gives dsN, and
	 * getDatasourceImportName gives ds followed by N-1. A missing prefix puts the text null in
	 * front.
	 */
	public  String getDatasourceName() {
		return this.getString(DATASOURCE_PREFIX) + this.getJahr();
	}
	
	public  String getDatasourceImportName() {
		return this.getString(DATASOURCE_PREFIX) + this.getVorjahr();
	}

	/**
	 * Appends configured extra targets after a comma: extras a, b give the base list followed by
	 * ", a, b". A missing or empty value leaves the base list alone.
	 */
	public  String getDefaultRenderString() {
		final String additionalTargets = this.getString(DEFAULT_RENDER_ADDITIONAL_TARGETS_KEY);
		if (additionalTargets != null && !additionalTargets.isEmpty()) {
			return DEFAULT_RENDER_STRING + ", " + additionalTargets;
		}
		return DEFAULT_RENDER_STRING;
	}
	public String getApplicationVersion() {
		return this.getString(VERSION);
	}

	public String getReceiptPrintDmk() {
		return this.getString(RECEIPT_PRINT_DMK);
	}

	/**
	 * Returns whether to use p-Keys for p-Writes.
	 * Default: <code>true</code>.
	 * @return <code>true</code>, if the session uses p-Keys for p-Writes
	 */
	public boolean isUsingPKeysForPWrites() {
		// A missing key counts as true; the Boolean result is unboxed, so the default must stay
		// non-null.
		return this.getBoolean("persistence.usingPKeysForPWrites", Boolean.TRUE);
	}

	/**
	 * A missing, zero or negative value falls back to 90000; a configured 5 is returned as 5.
	 */
	public Integer getStartIndexForUserInsertedTableEntries() {

		Integer result = this.getInteger(KEY_NEXT_TABLE_START_INDEX, null);
		if (result == null || result.intValue() <= 0) {
			result = DEFAULT_NEXT_TABLE_ENTRY_START_INDEX;
		}

		return result;
	}

	/**
	 * Returns null when the key is unset, so callers can tell an absent setting from false.
	 */
	public Boolean importValorenAsChf( ) {
		return this.getBoolean(KEY_IMPORT_VALOREN_AS_CHF, null);
	}

	public String getPrintClasspath() {
		return this.getString(KEY_PRINT_CLASSPATH);
	}

	/**
	 * Unlike importValorenAsChf, a missing key reads as false here.
	 */
	public Boolean useICTax( ) {
		return this.getBoolean(ApplicationConfig.KEY_USE_ICTAX, Boolean.FALSE);
	}

	public String getICTaxUrl() {
		return this.getString(ApplicationConfig.URL_ICTAX_SERVICE);
	}

	public String getCharset() {
		return this.getString(KEY_CHARSET, DEFAULT_CHARSET);
	}

	public String getDmkUserLocale() {
		return this.getString(KEY_DMK_USER_LANGUAGE, null);
	}


	public Map<String, ElementParser> getAdditionalXmlParsers() {
		return additionalXmlParsers;
	}

	public void setAdditionalXmlParsers(final Map<String, ElementParser> additionalXmlParsers) {
		this.additionalXmlParsers = additionalXmlParsers;
	}


	/**
	 * Falls back to 2 characters when suggestions.minchars is unset.
	 */
	public int getSuggestionsMinChars() {
		return this.getInt(KEY_SUGGESTIONS_MINCHARS, DEFAULT_SUGGESTIONS_MIN_CHARS);
	}
}
