package ch.fendenix.stvbe.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Diese Klasse dient zum Laden der eigentlichen Applikationskonfiguration. 
 * 
 * Die Konfiguration liegt in einem Properties-File im folgenden Format:
 * 	motd.text=Dies ist edoc oder eDossier
 *
 * Der Konstruktor-Parameter jndiName bezeichnet einen JNDI-Eintrag, dessen Wert
 * Klartext (String) oder eine URL zum Properties-File ist. Mit einer URL kann z.B.
 * auf ein Property im Filesystem verwiesen werden:
 * 
 * file:///c:/tmp/test.properties
 * 
 * Ist der Wert ein String, wird das im Classpath liegende Property entsprechend
 * geladen.
 * 
 * Die Werte in der Konfiguration werden gecacht. Nach Ablauf des Cache-Intervals
 * wird die Konfiguration erneut gelesen. Das Cache-Interval wird im Konstruktor mitgegeben.
 */
public class ApplicationConfig {
	
	private final String jndiName;
	private final long cacheTimeout;
	private long loadTimestamp = 0;
	private final Properties  properties = new Properties(); 
	 
	
	public ApplicationConfig(String jndiName, long cacheTimeout) {
		this.jndiName = jndiName;
		this.cacheTimeout = cacheTimeout;
	}
	
	/**
	 * Liest die Property, nachdem der Cache bei Bedarf neu geladen wurde.
	 * 
	 * @param key
	 * @throws IOException
	 * @throws NamingException
	 */
	public  String getProperty(String key) throws NamingException, IOException {
		checkCache();
		return properties.getProperty(key);
	}
	
	/**
	 * With cacheTimeout <= 0, ctm stays 0, so the condition below only holds while loadTimestamp
	 * is 0 and the properties load exactly once. With a timeout of 60000 and a load at t=1000, the
	 * next reload happens on the first call after t=61000.
	 */
	private void checkCache() throws NamingException, IOException {
		long ctm = 0;
		if(cacheTimeout > 0) {
			ctm = System.currentTimeMillis();
		}
		
		if ((loadTimestamp == 0) || (loadTimestamp + cacheTimeout < ctm )) {
				// The timestamp is set before reload, so a failing reload is not retried until the
				// interval has passed again, and callers then see the old values. A first load has
				// no old values: its timestamp is only set once it succeeded.
				if (loadTimestamp != 0) {
					loadTimestamp = ctm;
				}
				reload();
				loadTimestamp = ctm;
		}
	}
		
	/**
	 * Ermittelt den Namen des Config-Files aus dem JNDI und liest aus dem Property-File die
	 * Daten.
	 * 
	 * Der JNDI-Wert ist Klartext (String) oder eine URL zum Properties-File.
	 * @throws NamingException 
	 * @throws IOException 
	 */
	private synchronized void reload() throws NamingException, IOException {
		// The Properties object is reused, so keys removed from the file stay visible after a
		// reload; load only adds or overwrites.
		InputStream is = null;
		try {
			InitialContext ic = new InitialContext();
			Object o = ic.lookup(jndiName);
			// A URL value is read from wherever it points, such as a file: URL; a String value is
			// looked up as a classpath resource.
			if(o instanceof URL ) {
				is = ((URL)o).openStream();
				properties.load(is);
			} else if(o instanceof String) {
				String resourcePath = o.toString();
				is = this.getClass().getClassLoader().getResourceAsStream(resourcePath);
				if(is == null) {
					throw new RuntimeException("Konfigurationsdatei wurde im Klassenpfad nicht gefunden: " + resourcePath);
				}
				properties.load(is);
			} else {
				// Any other bound type, null included, counts as a configuration error.
				throw new NamingException("invalid JNDI configuration: " + jndiName );
			}
		} finally {
			if(is!=null) {
				is.close();
			}
		}
	}
}
