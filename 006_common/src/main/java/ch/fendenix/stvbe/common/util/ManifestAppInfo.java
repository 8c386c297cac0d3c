/*
 * Reads the application name, version, build timestamp and description from the main attributes of
 * a jar manifest and returns them through the AppInfo getters; AppInfo.getInstance creates one
 * with the default constructor when no other instance was set. Each constructor leads to
 * init(InputStream), which parses the manifest once and stores the four values in fields, and
 * later getter calls only read those fields. A missing manifest resource makes construction fail,
 * but a parse error or a missing attribute is only logged, and the affected getters then return an
 * empty string.
 */
package ch.fendenix.stvbe.common.util;

import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation von AppInfo, welche alle in der MANIFEST.MF vorhandenen 
 * Informationen verwendet.
 * Die entsprechenden Daten muessen im maven pom wie folgt gesetzt werden:
 * Beispiel:
 *       <plugin>
 *             <groupId>org.apache.maven.plugins</groupId>
 *             <artifactId>maven-jar-plugin</artifactId>
 *             <configuration>
 *             	<archive>
 *             		<manifestEntries>
 *                         <Artifact-Name>${artifact-name}</Artifact-Name>
 *                         <Description>${project.description}</Description>
 *                         <Build-Timestamp>${timestamp}</Build-Timestamp>
 *                     </manifestEntries>
 *             	</archive>
 *             </configuration>
 *       </plugin>
 * 
 *
 */
public class ManifestAppInfo extends AppInfo {

	private static final Log log = LogFactory.getLog(ManifestAppInfo.class);

	/**
	 * This path is resolved through a class loader, so the manifest that is read is whichever one
	 * that loader returns first, not necessarily the one in the jar that holds this class.
	 */
	private static final String RESOURCE_NAME = "META-INF/MANIFEST.MF";
	// Keys, mit denen die entsprechenden Attribute im MANIFEST.MF gefunden werden
	private static final String NAME_KEY = "Artifact-Name";
	private static final String VERSION_KEY = "Version";
	private static final String BUILDTIME_KEY = "Build-Timestamp";
	private static final String DESCRIPTION_KEY = "Description";
	
	private String version;
	private String name;
	private String buildtime;
	private String description;

	/**
	 * Konstruktor
	 */
	public ManifestAppInfo() {
		init(Thread.currentThread().getContextClassLoader());
	}
	
	/**
	 * Konstruktor
	 */
	public ManifestAppInfo(ClassLoader cl) {
		init(cl);
	}
	
	/**
	 * Konstruktor, mit dem der Manifest gesetzt werden kann
	 */
	public ManifestAppInfo(InputStream manifestInputStream) {
		init(manifestInputStream);
	}

	protected void init(ClassLoader cl) {
		InputStream is = cl.getResourceAsStream(RESOURCE_NAME);
		if(is == null) {
			// This is thrown outside the catch block of init(InputStream), so it escapes the
			// constructor instead of being logged.
			throw new RuntimeException("Manifest kann nicht gelesen werden: " + RESOURCE_NAME);
		}
		this.init(is);
	}
	
	protected void init(InputStream is) {
		try {
			if(is == null) {
				throw new RuntimeException("Input Stream fuer Manifest darf nicht null sein");
			}
			// Only the main attributes are read, and per-entry sections of the manifest are
			// ignored; any exception from here on is caught below, and every field not yet
			// assigned stays null.
			Attributes attr = new Manifest(is).getMainAttributes();
			name = getEntry(attr, NAME_KEY);
			version = getEntry(attr, VERSION_KEY);
			buildtime = getEntry(attr, BUILDTIME_KEY);
			description = getEntry(attr, DESCRIPTION_KEY);
		} catch (Exception e) {
			log.error("App Info kann nicht ermittelt werden",e);
		}
	}

	private String getEntry(Attributes props, String key) {
		// A missing key is logged and returned as null, and the getters turn null into an empty
		// string; for example, a manifest without Version gives getVersion() == "".
		String value = props.getValue(key);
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

	@Override
	public String getDescription() {
		if (description == null) {
			return "";
		}
		return description;
	}

}
