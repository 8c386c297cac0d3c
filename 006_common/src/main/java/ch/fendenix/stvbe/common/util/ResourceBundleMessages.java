package ch.fendenix.stvbe.common.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Klasse um Messages ueber ResourceBundles zu laden.
 * 
 */
public class ResourceBundleMessages extends Messages {
	
	/** Eine Ablage der Resourcebundles, welche bereits geladen wurden */
	private final Map<String, ResourceBundle> bundles = new HashMap<String, ResourceBundle>();
	
	/** Kombiniert mit dem Locale ist dies der Name des ResourceBundle */
	private String bundleName;
	
	
	/**
	 * Einziger Konstruktor; die ResourceBundles werden erst bei Bedarf pro Sprache geladen
	 */
	public ResourceBundleMessages(String bundleName) {
		if (bundleName == null || bundleName.trim().length() == 0) {
			throw new IllegalArgumentException("bundleName darf nicht null oder leer sein");
		}
		this.bundleName = bundleName;
	}


	/**
	 * Sucht die Nachricht mit dem Key in der uebergebenen Sprache.
	 * Kann keine Nachricht gefunden werden, wird '!key!' zurückgegeben.
	 */
	@Override
	public String getMessageForLanguage(String key, String language) {
		try {
			return getBundle(language).getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields "!key!", for example "!err.x!". A bundle that is entirely
			// missing also throws MissingResourceException and ends up here.
			return '!' + key + '!';
		}
	}

	/**
	 * Liest das entsprechende Ressource Bundle, das einmal gefundene wird im Cache
	 * gehalten
	 * @param lang
	 */
	private ResourceBundle getBundle(String lang) {
		// Lower-casing makes "DE" and "de" share one cache entry. ResourceBundle falls back to the
		// default locale and then to the base bundle when no file exists for the language.
		lang = lang.toLowerCase();
		ResourceBundle bundle = bundles.get(lang);
		if (bundle != null) {
			return bundle;
		}
		bundle = ResourceBundle.getBundle(getBundleName(), new Locale(lang));
		bundles.put(lang, bundle);
		return bundle;
	}

	
	public String getBundleName() {
		return bundleName;
	}
	
	
}
