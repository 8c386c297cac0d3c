/*
 * Configures logback for one application from a configuration URL and exposes the resulting state
 * over JMX. start reads the whole configuration text and resets the shared logger context. It then
 * puts logdir, appname, servername and the additional properties into the context, registers this
 * object and a logback Configurator as MBeans, and runs the configuration. On any failure the
 * context is shut down and logback's automatic configuration takes over. stop shuts the context
 * down and unregisters both MBeans, and reconfigure is stop followed by start. A started flag
 * forbids a second start and forbids changing the log-directory strategy while running.
 */
package ch.fenvolix.ste.support.logging;

import ch.fenvolix.ste.stdutils.JMXHelper;
import ch.fenvolix.ste.stdutils.StreamUtils;
import ch.fenvolix.ste.support.logging.logdir.FenvolixLogDirStrategy;
import ch.fenvolix.ste.support.logging.logdir.ChainedLogDirStrategy;
import ch.fenvolix.ste.support.logging.logdir.LogDirStrategy;
import ch.fenvolix.ste.support.logging.logdir.TmpDirStrategy;
import ch.fenvolix.ste.support.logging.util.ServernameUtil;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.jmx.Configurator;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.util.ContextInitializer;
import ch.qos.logback.core.util.StatusPrinter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.bridge.SLF4JBridgeHandler;

/**
 * Hilfsklasse zum Initialisieren des Loggings
 * 
 */
public class LoggingInitialization implements LoggingInitializationMBean
{
	/**
	 * Assigned in the static block only after the JUL bridge is installed.
	 */
	private static final Logger log;

	static
	{
		// Routes java.util.logging records into SLF4J once per class load, before this class's own
		// logger is obtained, so JUL output from libraries ends up in logback.
		SLF4JBridgeHandler.install();
		log = LoggerFactory.getLogger(LoggingInitialization.class);
	}

	private final String mApplicationName;
	/**
	 * Holds the caller's map itself, not a copy, so both setLogProperty and later changes made by
	 * the caller reach the context at the next configuration.
	 */
	private final Map<String, String> mAdditionalProperties;

	/**
	 * Set by start even when the fallback configuration was used; cleared by stop.
	 */
	private boolean mStarted;
	/**
	 * Full configuration text as read; together with the URL below it is null whenever the last
	 * attempt failed or logging was stopped.
	 */
	private String mLoadedConfiguration;
	private URL mLoadedConfigurationURL;

	/**
	 * Used for both registrations in exposeLoggingInJmx; the names it returns are kept below so
	 * removeLoggingFromJmx can unregister them.
	 */
	private final JMXHelper mLoggingJmx = new JMXHelper("ch.fenvolix.logging");
	private ObjectName mMyMBeanName;
	private ObjectName mLoggerMBeanName;

	private static final LogDirStrategy DEFAULT_LOGDIR_STRATEGY;

	static
	{
		// Shared by every instance that does not call setLogDirStrategy before start.
		DEFAULT_LOGDIR_STRATEGY = new ChainedLogDirStrategy(new FenvolixLogDirStrategy(), new TmpDirStrategy());
	}

	private LogDirStrategy mLogDirStrategy = DEFAULT_LOGDIR_STRATEGY;

	/**
	 * Konstruktor
	 * 
	 * @param applicationName Name der Applikation, darf nicht null sein.
	 */
	public LoggingInitialization(final String applicationName)
	{
		this(applicationName, new HashMap<String, String>());
	}

	/**
	 * Konstruktor
	 * 
	 * @param applicationName Name der Applikation, darf nicht null sein.
	 * @param additionalProperties zusätzlicher logger-Variablen, werden ggf vor dem Start mit
	 *            setLogProperty gesetzt.
	 */
	public LoggingInitialization(final String applicationName,
			final Map<String, String> additionalProperties)
	{
		// Both arguments are checked up front because configuration later uses them without
		// further null checks.
		if ((applicationName == null) || (applicationName.length() == 0))
		{
			throw new IllegalArgumentException("applicationName must not be empty");
		}
		if (additionalProperties == null)
		{
			throw new IllegalArgumentException("additionalProperties must not be null");
		}
		mApplicationName = applicationName;
		mAdditionalProperties = additionalProperties;
	}

	/**
	 * Konfiguriere eine neue LogDirStrategy. Kann nur auf einem neuen (noch nicht gestarteten)
	 * LoggerInitialization gesetzt werden.
	 * 
	 * @param logDirStrategy
	 */
	public synchronized void setLogDirStrategy(final LogDirStrategy logDirStrategy)
	{
		// Allowed only before the first start or after stop, because the logdir property is taken
		// from the strategy while configuring.
		if (mStarted)
		{
			throw new IllegalStateException("LogDirStrategy may only be changed on a stopped Logger");
		}
		if (logDirStrategy == null)
		{
			throw new IllegalArgumentException("LogDirStrategy must not be null");
		}
		mLogDirStrategy = logDirStrategy;
	}

	/**
	 * Initialisiere das Logging
	 * 
	 * @param configUrl URL, von der die logging-Konfiguration gelesen werden soll.
	 */
	public synchronized void start(final URL configUrl)
	{
		if (mStarted)
		{
			throw new IllegalStateException("Logging already initialized");
		}

		// A null URL skips loading entirely; a failed load has already fallen back to logback's
		// own configuration, so both cases only warn here.
		if ((configUrl == null) || (!initLogback(configUrl)))
		{
			log.warn("Logback: Benutze die Standardkonfiguration.");
		}
		else
		{
			log.info("Logback: Benutze die Konfiguration aus {}", mLoadedConfigurationURL);
			// The whole configuration text goes out at trace level, so it only shows if the
			// just-loaded configuration enables trace for this logger.
			log.trace(mLoadedConfiguration);
		}

		// Set even after the fallback, so stop must run before another start is allowed.
		mStarted = true;
	}

	/**
	 * Deaktiviere das Logging
	 */
	public synchronized void stop()
	{
		// Calling stop twice or before start does nothing.
		if (!mStarted)
		{
			return;
		}

		deconfigureLogging();
		removeLoggingFromJmx();
		mStarted = false;
	}

	@Override
	public synchronized void reconfigure(final String urlString) throws IOException
	{
		// The URL is parsed before stop so a malformed string throws MalformedURLException, an
		// IOException, while the current configuration keeps running.
		final URL url = new URL(urlString);
		stop();
		start(url);
	}

	@Override
	public boolean isStarted()
	{
		return mStarted;
	}

	@Override
	public boolean isSuccessfullyConfigured()
	{
		// True only after initLogback(URL) succeeded; both the failure path and stop clear the URL
		// through deconfigureLogging.
		return mLoadedConfigurationURL != null;
	}

	@Override
	public String getLoadedConfiguration()
	{
		return mLoadedConfiguration;
	}

	@Override
	public URL getLoadedConfigurationURL()
	{
		return mLoadedConfigurationURL;
	}

	@Override
	public String getLogdir()
	{
		// Delegates on every call; setupLoggerContext uses this same call to fill the logdir
		// property.
		return mLogDirStrategy.getLogDir();
	}

	@Override
	public String[] getLogProperties()
	{
		// Reads the live context, so after a reset or the fallback this lists whatever that
		// context holds; for example appname mapped to shop becomes the entry appname=shop, in the
		// map copy's iteration order.
		final LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
		final Map<String, String> propertyMap = lc.getCopyOfPropertyMap();
		final String[] result = new String[propertyMap.size()];
		int i = 0;
		for (final Map.Entry<String, String> entry : propertyMap.entrySet())
		{
			result[i++] = entry.getKey() + "=" + entry.getValue();
		}
		return result;
	}

	public void setLogProperty(final String key, final String value)
	{
		// Takes effect only at the next start or reconfigure, since context properties are filled
		// while configuring; an existing key gets its value replaced.
		mAdditionalProperties.put(key, value);
	}

	/**
	 * @param configfile URL zur logback-Konfiguration
	 */
	protected synchronized boolean initLogback(final URL configfile)
	{
		try
		{
			// The whole text is read first so it can be kept for getLoadedConfiguration and then
			// parsed from an in-memory copy.
			final InputStream stream = configfile.openStream();
			mLoadedConfiguration = StreamUtils.readStreamToString(stream, "UTF-8");
			final ByteArrayInputStream bis = new ByteArrayInputStream(mLoadedConfiguration.getBytes("UTF-8"));
			if (initLogback(bis))
			{
				// Recorded only after a successful parse, so isSuccessfullyConfigured stays false
				// on failure.
				mLoadedConfigurationURL = configfile;
				return true;
			}
		}
		catch (final Exception e)
		{
			// Also printed to standard error because the logging system itself may not be usable
			// at this point.
			log.error("Logback: Konnte nicht konfiguriert werden (URL {})", configfile, e);
			System.err.println("Logback: Konnte nicht konfiguriert werden (URL " + configfile + ")");
			e.printStackTrace();
		}
		// Reached on any failure, including a parse error, so no half-applied configuration
		// remains and the loaded fields are null; logback's default configuration is then restored.
		deconfigureLogging();
		try
		{
			// Lets logback fall back to its normal search for configuration files or its basic
			// console setup.
			ContextInitializer.autoConfig((LoggerContext) LoggerFactory.getILoggerFactory());
		}
		catch (final Exception e)
		{
			System.err.println("Logback: Standardkonfiguration konnte nicht geladen werden");
			e.printStackTrace();
		}
		return false;
	}

	private boolean initLogback(final InputStream stream)
	{
		final LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
		try
		{
			final JoranConfigurator configurator = new JoranConfigurator();
			configurator.setContext(lc);
			// Stops appenders and clears the previous configuration's properties and loggers,
			// which is why the reset must come before setupLoggerContext and not after.
			lc.shutdownAndReset();

			// Context ist zurueckgesetzt => Properties vor dem Konfigurieren setzen
			setupLoggerContext(lc);

			// An exception here can leave a partly configured context; the URL variant then resets
			// it through deconfigureLogging.
			configurator.doConfigure(stream);
			return true;
		}
		catch (final Exception e)
		{
			log.error("Logback: Konfigurieren des Loggings fehlgeschlagen", e);
			// Prints logback's internal status messages to standard output so the failing element
			// can be found.
			StatusPrinter.print(lc);
			return false;
		}
	}

	private void setupLoggerContext(final LoggerContext lc)
	{
		final String logdir = getLogdir();
		if (logdir != null)
		{
			makeLogdir(logdir);
		}
		else
		{
			log.warn("Logback: Konnte das Logdir nicht ermitteln, das Property ${logdir} steht nicht zur Verf\u00fcgung");
		}
		// Put even when null.
		lc.putProperty("logdir", logdir);
		lc.putProperty("appname", mApplicationName);
		lc.putProperty("servername", ServernameUtil.getServerName());

		// Added after the three built-in properties, so an additional entry with the key appname,
		// for example, replaces the application name given to the constructor.
		addAdditionalLoggerProperties(lc);

		// Registered during every configuration attempt, even when the parse that follows fails;
		// stop unregisters both names.
		exposeLoggingInJmx(lc);
	}

	private void makeLogdir(final String logdir)
	{
		try
		{
			final File dir = new File(logdir);

			// A missing directory is created with its parents; a path that exists but is not a
			// directory only produces a warning, and configuration still goes on.
			if (!dir.exists())
			{
				try
				{
					log.info("Logback: Das Log-Basisverzeichnis {} existiert nicht, versuche es anzulegen.", logdir);
					dir.mkdirs();
				}
				catch (final RuntimeException e)
				{
					log.warn("Logback: Konnte das Log-Basisverzeichnis {} nicht anlegen", logdir);
				}
			}
			else if (!dir.isDirectory())
			{
				log.warn("Logback: Das Log-Basisverzeichnis {} ist kein Verzeichnis.", logdir);
			}
		}
		catch (final Exception e)
		{
			// Fehler beim Pruefen des Verzeichnisses werden ignoriert
		}
	}

	private void addAdditionalLoggerProperties(final LoggerContext lc)
	{
		for (final Map.Entry<String, String> entry : mAdditionalProperties.entrySet())
		{
			lc.putProperty(entry.getKey(), entry.getValue());
		}
	}

	protected synchronized void deconfigureLogging()
	{
		// Also called from the failure path in initLogback; clearing the two fields is what makes
		// isSuccessfullyConfigured and getLoadedConfiguration report no configuration.
		final LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
		try
		{
			lc.shutdownAndReset();
		}
		catch (final Exception e)
		{
			log.warn("Logback: Fehler beim Herunterfahren", e);
		}
		mLoadedConfiguration = null;
		mLoadedConfigurationURL = null;
	}

	private void exposeLoggingInJmx(final LoggerContext lc)
	{
		try
		{
			// Each registration is tried separately so that one failing does not prevent the
			// other; a failure is only logged.
			final Map<String, String> keys = new HashMap<String, String>();
			keys.put("name", mApplicationName);
			keys.put("type", "Logging");
			mMyMBeanName = mLoggingJmx.registerMBean(this, keys);
		}
		catch (final Exception e)
		{
			log.warn("Could not register JMX for Logback", e);
		}

		try
		{
			final Map<String, String> keys = new HashMap<String, String>();
			keys.put("name", mApplicationName);
			keys.put("type", "Logback");
			// Wraps the context in logback's JMX Configurator, which allows reloading and changing
			// logger levels over JMX.
			final Configurator configurator = new Configurator(lc);
			mLoggerMBeanName = mLoggingJmx.registerMBean(configurator, keys);
		}
		catch (final Exception e)
		{
			log.warn("Could not register JMX for Logback", e);
		}
	}

	private void removeLoggingFromJmx()
	{
		// Only names that were registered are removed; an unregister error is logged and does not
		// stop the second removal.
		if (mMyMBeanName != null)
		{
			try
			{
				mLoggingJmx.getJmxServer().unregisterMBean(mMyMBeanName);
			}
			catch (final Exception e)
			{
				log.warn("Logback: Could not unregister JMX for myself", e);
			}
		}
		if (mLoggerMBeanName != null)
		{
			try
			{
				mLoggingJmx.getJmxServer().unregisterMBean(mLoggerMBeanName);
			}
			catch (final Exception e)
			{
				log.warn("Logback: Could not unregister JMX for Logback", e);
			}
		}
	}
}
