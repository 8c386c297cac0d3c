package ch.fendenix.tax.common.transfer.util;

import java.util.Locale;

/**
 * The Class ConfigurationUtil.
 */
public class ConfigurationUtil {

	/**
	 * Gets the locale.
	 *
	 * @return the locale
	 */
	public static Locale getLocale() {
		// Reads the system property "language"; returns null if it is not set.
		String sLocale = System.getProperty("language");
		if (sLocale != null) {
			// The country is always CH, so "de" gives the locale de_CH.
			return new Locale(sLocale, "CH");
		}
		return null;
	}
}
