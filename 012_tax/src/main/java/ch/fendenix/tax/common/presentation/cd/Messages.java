package ch.fendenix.tax.common.presentation.cd;

import ch.fendenix.tax.common.presentation.cd.resourcetools.TranslationManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.eclipse.swt.widgets.Control;

/**
 * The Messages class provides access to the resources bundles. It also provides
 * a method to set and store resources or values for an entry.
 */

public class Messages {


	/**
	 * Caches one bundle per language code; cleared by reload() after every write.
	 */
	private static Map bundles = new HashMap();
	
	/**
	 * Read once when the class loads; later config changes have no effect.
	 */
	private static boolean toolsEnabled = TaxmeConfig.getBoolean("ToolsEnabled");

	/**
	 * Private constructor to avoid instantiation.
	 */
	private Messages() {}


	/**
	 * Gets the string for the given key from the current resource bundle.
	 * 
	 * @param key the key for the string
	 * @return the string for the given key from the resource bundle
	 */

	public static String getStringWithoutTranslation(String key) {
		return getStringWithoutTranslation(TaxmeController.getInstance().getLocale(), key);
	}
	
	/**
	 * Gets the string for the given key in the language of the given locale.
	 */
	public static String getStringWithoutTranslation(Locale locale, String key) {
		ResourceBundle bundle = getBundle(locale.getLanguage());
		try {
			String s = bundle.getString(key);
			// Bundle values may hold HTML non-breaking space entities, which are shown as plain
			// spaces.
			if (s.indexOf("&nbsp;") != -1) {
				s = s.replaceAll("&nbsp;", " ");
			}
			return s;
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in '!' rather than an exception, so gaps stay
			// visible in the UI.
			return '!' + key + '!';
		}
	}

	/* String for translation */
	public static String getString(String key) {
		// With tools enabled every requested key is recorded for the translation tooling.
		if(toolsEnabled && key != null) {
			TranslationManager.getInstance().getTranslationMap().add(key);
		}
		return getStringWithoutTranslation(key);
	}
	
	/* String for translation und Registrierung des Controls */
	public static String getString(String key, Control control) {
		// Registers the control so the translation tooling can map it to its key.
		if (toolsEnabled && control != null) {
			TranslationManager.getInstance().registerControl(control, key);
		}
		return getStringWithoutTranslation(key);
	}


	/**
	 * Text of the key in the current language.
	 */
	public static String translate(String key) {
		return getString(key);
	}

	/**
	 * Text of the key in the current language with the arguments filled into its placeholders
	 * ({0}, {1}, ... as in MessageFormat).
	 */
	public static String translate(String key, Object... args) {
		return TaxmeController.getInstance().getLocalizationHelper().translate(key, args);
	}

	/**
	 * Text of the key in the current language; the control is registered with the translation
	 * tools.
	 */
	public static String translate(String key, Control control) {
		return getString(key, control);
	}

	/**
	 * Text of the key in the current language, which the translation tools may change.
	 */
	public static String configurableTranslate(String key) {
		return getString(key);
	}

	/**
	 * Text of the key in the current language; the control is registered with the translation
	 * tools so they can change the text shown in it.
	 */
	public static String configurableTranslate(String key, Control control) {
		return getString(key, control);
	}

	/**
	 * Sets the given value for the given key.
	 * 
	 * @param key			the key
	 * @param value			the value for the given key
	 */

	public static void setString(String key, String value) {
		String lang = TaxmeController.getInstance().getLanguage();
		setString(key, value, lang);
	}

	/**
	 * Sets the given value for the given key.
	 * 
	 * @param key			the key
	 * @param value			the value for the given key
	 * @param lang			the language of the value
	 */

	public static void setString(String key, String value, String lang) {
		String path = TaxmeConfig.getResourceBundlePath(lang);
		Properties p = new Properties();
        try {
            // Rewrites the whole properties file for that language, then drops the cache so the
            // next read sees the new value.
            p.load(new BufferedInputStream(new FileInputStream(path)));
            p.setProperty(key, value);
            p.store(new BufferedOutputStream(new FileOutputStream(path)), null);
            reload();
        } catch (IOException e) {
            // Any IO failure is turned into an unchecked exception carrying only the path.
            throw new RuntimeException("can't load resource bundle: " + path);
        }
	}
	
	/**
	 * Removes the given key.
	 * 
	 * @param key			the key to be deleted
	 */

	public static void removeString(String key) {
		String lang = TaxmeController.getInstance().getLanguage();
		removeString(key, lang);
	}

	/**
	 * Removes the given key.
	 * 
	 * @param key			the key to be deleted
	 * @param lang			the language in which the key is to be deleted
	 */

	public static void removeString(String key, String lang) {
		String path = TaxmeConfig.getResourceBundlePath(lang);
		Properties p = new Properties();
        try {
            p.load(new BufferedInputStream(new FileInputStream(path)));
            // Removing an absent key still rewrites the file unchanged.
            p.remove(key);
            p.store(new BufferedOutputStream(new FileOutputStream(path)), null);
            reload();
        } catch (IOException e) {
            throw new RuntimeException("can't load resource bundle: " + path);
        }
	}

	private static ResourceBundle getBundle(String lang) {
		ResourceBundle bundle = (ResourceBundle) bundles.get(lang);
		// Loads the bundle lazily on first use per language.
		if (bundle == null) {
			String path = TaxmeConfig.getResourceBundlePath(lang);
			try {
				bundle = new PropertyResourceBundle(new BufferedInputStream(new FileInputStream(path)));
				bundles.put(lang, bundle);
			} catch (IOException e) {
				throw new RuntimeException("can't load resource bundle: " + path);
			}
		}
		return bundle;
	}
	
	public static void reload() {
		bundles.clear();
	}
}
