/*
 * Supplies localized texts from properties files chosen by language and, when the session has one,
 * by the session's image variant, caching each loaded bundle in a static map. Lookups replace
 * "&nbsp;" with a space, and the translate helpers can also record keys or controls for the
 * translation tools. setString and removeString rewrite the whole file for the locale and then
 * clear the cache. The next lookup therefore reads the changed file from disk.
 */
package ch.fendenix.tax.common.presentation.cd.util;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.resourcetools.TranslationManager;
import ch.fendenix.tax.common.transfer.dto.ResourceBundleManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.enterprise.context.ApplicationScoped;

import org.apache.commons.io.IOUtils;

import org.eclipse.swt.widgets.Control;

/**
 * Manages localization resources as an application scoped CDI bean.
 *
 */
@ApplicationScoped
public class ResourceBundleCDManager extends ResourceBundleManager {

	/**
	 * Shared by all instances, keyed like "de" or "<variant>_de"; every access synchronizes on the
	 * map itself, because lookups and reload may come from different threads.
	 */
	private final static Map<String, ResourceBundle> BUNDLES = new HashMap<String, ResourceBundle>();

	/**
	 * Read once when the class loads, so later changes to the setting take effect only after a
	 * restart.
	 */
	private static final boolean TOOLS_ENABLED = TaxmeConfig.getBoolean("ToolsEnabled");

	@Override
	@Nonnull
	protected String getString(@Nonnull String key, @Nonnull Locale locale) {
		String str = super.getString(key, locale);

		// The contains check skips the regex replacement when there is nothing to replace;
		// "A&nbsp;B" becomes "A B".
		if (str.contains("&nbsp;")) {
			str = str.replaceAll("&nbsp;", " ");
		}

		return str;
	}

	public String configurableTranslate(@Nonnull String key, @Nonnull Locale locale,
			@Nullable Object... replacementArguments) {
		if (key == null) {
			throw new NullPointerException("Message key cannot be null.");
		}

		if (locale == null) {
			throw new NullPointerException("Locale cannot be null.");
		}

		// Records each key that is looked up, for the translation tools; the returned text is the
		// same either way.
		if (TOOLS_ENABLED) {
			TranslationManager.getInstance().getTranslationMap().add(key);
		}

		return translate(key, locale, replacementArguments);
	}

	public String configurableTranslate(@Nonnull String key, @Nonnull Locale locale,
	                                    @Nonnull Control control, @Nullable Object... replacementArguments) {
		if (key == null) {
			throw new NullPointerException("Message key cannot be null.");
		}

		if (locale == null) {
			throw new NullPointerException("Locale cannot be null.");
		}

		if (control == null) {
			throw new NullPointerException("Control cannot be null.");
		}

		// Links the control to its key for the translation tools; the control itself is not
		// changed here.
		if (TOOLS_ENABLED) {
			TranslationManager.getInstance().registerControl(control, key);
		}

		return translate(key, locale, replacementArguments);
	}

	/**
	 * Updates one property in the resource bundle file and clears the cache.
	 */
	public void setString(@Nonnull String key, @Nonnull Locale locale, @Nonnull String value) {
		if (key == null) {
			throw new NullPointerException("Resource key cannot be null.");
		}

		if (locale == null) {
			throw new NullPointerException("Locale key cannot be null.");
		}

		if (value == null) {
			throw new NullPointerException("Text value cannot be null.");
		}

		// Update complete locale text file (all text strings are always written out)
		String lang = getBundleKey(locale);
		// getBundleKey builds the same key as getResourceBundle, so the file written here is the
		// one the next lookup reloads.
		String path = TaxmeConfig.getResourceBundlePath(lang);
		Properties p = new Properties();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(new FileInputStream(path));
			p.load(in);

			// Properties does not keep the file's key order or comments, so store() writes every
			// entry back in its own order.
			p.setProperty(key, value);

			// The file is opened for writing only after loading succeeds; a failed read leaves the
			// file untouched.
			out = new BufferedOutputStream(new FileOutputStream(path));
			p.store(out, null);
			// Clears every cached bundle, for all locales, so the next lookup re-reads from disk.
			this.reload();

		} catch (IOException e) {
			// An I/O failure on read or write leaves as an unchecked exception naming the file
			// path.
			throw new RuntimeException("can't load resource bundle: " + path);

		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * Removes one property from the resource bundle file and clears the cache.
	 */
	public void removeString(String key, Locale locale) {
		// Update complete locale text file (all text strings are always written out)
		String lang = getBundleKey(locale);
		String path = TaxmeConfig.getResourceBundlePath(lang);
		Properties p = new Properties();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(new FileInputStream(path));
			p.load(in);

			p.remove(key);

			out = new BufferedOutputStream(new FileOutputStream(path));
			p.store(out, null);
			this.reload();

		} catch (IOException e) {
			throw new RuntimeException("can't load resource bundle: " + path);

		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}

	@Override
	@Nonnull
	protected ResourceBundle getResourceBundle(@Nonnull Locale locale) {
		// Set just before opening the file, so the exception message can name the file that failed
		// to load.
		String path = null;

		// Thread safe
		synchronized (BUNDLES) {

			BufferedInputStream is = null;
			try {
				String lang = locale.getLanguage();
				String key = lang;
				String additionalPath;
				// With a session whose image variant is "abc" and locale German, the key becomes
				// "abc_de"; with no session or an empty variant, it stays "de".
				if(TaxmeController.getInstance().getTmoCdSession() != null) {
					additionalPath = TaxmeController.getInstance().getTmoCdSession().getImageVariant();
					if (additionalPath != null && additionalPath.length() > 0) {
						key = additionalPath + "_" + locale.getLanguage();
					}
				}

				ResourceBundle cachedBundle = BUNDLES.get(key);
				// A file is read only on a cache miss, and the result stays cached until reload()
				// clears the map.
				if (cachedBundle == null) {
					path = TaxmeConfig.getResourceBundlePath(key);
					is = new BufferedInputStream(new FileInputStream(path));
					cachedBundle = new PropertyResourceBundle(is);
					BUNDLES.put(key, cachedBundle);
				}
				return cachedBundle;

			} catch (IOException e) {
				throw new RuntimeException("can't load resource bundle: " + path);

			} finally {
				org.apache.commons.io.IOUtils.closeQuietly(is);
			}
		}
	}

	/**
	 * Same key rule as getResourceBundle: the language alone, or variant plus "_" plus language
	 * when a session has a non-empty image variant.
	 */
	private static String getBundleKey(Locale locale) {
		String key = locale.getLanguage();
		if (TaxmeController.getInstance().getTmoCdSession() != null) {
			String additionalPath = TaxmeController.getInstance().getTmoCdSession().getImageVariant();
			if (additionalPath != null && additionalPath.length() > 0) {
				key = additionalPath + "_" + key;
			}
		}
		return key;
	}

	/**
	 * Clears the ResourceBundle Cache
	 */
	public void reload() {
		// Holds the same lock as getResourceBundle, so a lookup never sees the map while it is
		// being cleared.
		synchronized (BUNDLES) {
			BUNDLES.clear();
		}
	}
}
