/*
 * Loads the application name, version, build time, description and a build number from
 * app-info.properties through the context class loader, once at construction, and returns them
 * through the AppInfo getters and getBuildNumber. It only takes effect for callers of
 * AppInfo.getInstance when it is registered with AppInfo.setInstance. Unlike the manifest variant,
 * a missing or unreadable file is caught and logged, so construction does not throw for it, and
 * the affected getters return an empty string.
 */
package ch.fendenix.stvbe.common.util;

import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementierung von AppInfo, welche alle Symbole aus einer properties Datei 
 * zur Verfuegung stellt.
 *
 * Die Datei app-info.properties muss im Klassenpfad liegen und folgende Eintraege enthalten:
 * - name                : Artifactname
 * - description         : Projektbeschreibung
 * - version             : version
 * - buildtime           : Build Zeitstempel mit Zeitzone
 * - buildNumber         : Build Nummer
 * 
 */
public class PropertiesAppInfo extends AppInfo {

	private static final Log log = LogFactory.getLog(PropertiesAppInfo.class);

	private static final String RESOURCE_NAME = "app-info.properties";
	// Keys, mit denen die entsprechenden Attribute in der app-info.properties gefunden werden
	private static final String NAME_KEY = "name";
	private static final String VERSION_KEY = "version";
	private static final String BUILDTIME_KEY = "buildtime";
	private static final String BUILDNUMBER_KEY = "buildNumber";
	private static final String DESCRIPTION_KEY = "description";
	
	private String version;
	private String name;
	private String buildtime;
	private String buildNumber;
	private String description;

	/**
	 * Konstruktor
	 */
	public PropertiesAppInfo() {
		init();
	}

	protected void init() {
		try {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			InputStream is = cl.getResourceAsStream(RESOURCE_NAME);
			if(is == null) {
				// This is thrown inside the try, so it is caught below and logged, and all five
				// fields then stay null.
				throw new RuntimeException("App-Info kann nicht gelesen werden: " + RESOURCE_NAME);
			}
			Properties props = new Properties();
			// Properties.load reads the stream as ISO 8859-1, with backslash escapes.
			props.load(is);
			
			name = getEntry(props, NAME_KEY);
			version = getEntry(props, VERSION_KEY);
			buildtime = getEntry(props, BUILDTIME_KEY);
			description = getEntry(props, DESCRIPTION_KEY);
			// Each key is looked up separately, so one missing key only blanks that value and logs
			// an error, while the other values are kept.
			buildNumber = getEntry(props, BUILDNUMBER_KEY);
		} catch (Exception e) {
			log.error("App Info kann nicht ermittelt werden",e);
		}
	}

	private String getEntry(Properties props, String key) {
		String value = props.getProperty(key);
		if (value == null) {
			log.error("Attribut ist in der Datei " + RESOURCE_NAME + "  nicht gesetzt: " + key);
		}
		return value;
	}

	@Override
	public String getName() {
		if (name == null) {
			return "";
		}
		return name;
	}

	@Override
	public String getVersion() {
		if (version == null) {
			return "";
		}
		return version;
	}

	@Override
	public String getBuildTimeAsString() {
		if (buildtime == null) {
			return "";
		}
		return buildtime;
	}

	/**
	 * This method is not part of AppInfo, so a caller holding an AppInfo reference must cast to
	 * reach it.
	 */
	public String getBuildNumber() {
		if (buildNumber == null) {
			return "";
		}
		return buildNumber;
	}

	@Override
	public String getDescription() {
		if (description == null) {
			return "";
		}
		return description;
	}

}
