package ch.fenvolix.ste.support.logging;

import java.net.URL;

/**
 * Das JMX-Interface vom LoggingInitialization.
 * 
 */
public interface LoggingInitializationMBean
{
	/**
	 * @return true, wenn das Logging gestartet ist, sonst false.
	 */
	boolean isStarted();

	/**
	 * @return true, wenn die Konfiguration erfolgreich geladen ist, sonst false.
	 */
	boolean isSuccessfullyConfigured();

	/**
	 * The raw configuration text of the last successful load, or null.
	 */
	String getLoadedConfiguration();

	/**
	 * @return aus welcher URL die Konfiguration geladen wurde, null, wenn die Konfiguration nicht geladen wurde.
	 */
	URL getLoadedConfigurationURL();

	/**
	 * @return Das Log-Verzeichnis, welches Logback verwendet.
	 */
	String getLogdir();

	/**
	 * @return Alle dem LoggerFactory bekannten Properties im key=value-Format
	 */
	public String[] getLogProperties();

	/**
	 * Konfiguriert das Logging neu aus der &uuml;bergebenen URL.
	 * 
	 * @param urlString
	 * @throws Exception
	 */
	public void reconfigure(final String urlString) throws Exception;
}
