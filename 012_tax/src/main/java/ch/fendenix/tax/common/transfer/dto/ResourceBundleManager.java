/*
 * Looks up a message pattern by key in a locale-specific bundle supplied by the subclass and
 * formats it with MessageFormat. A missing key yields the key wrapped in exclamation marks, e.g.
 * "a.b" becomes "!a.b!", and that string is then formatted like any pattern instead of failing.
 */
package ch.fendenix.tax.common.transfer.dto;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Container for ResourceBundle and convenience methods for translation
 */
public abstract class ResourceBundleManager {

	public ResourceBundleManager() {
		super();
	}

	@Nonnull
	public String translate(@Nonnull String key, @Nonnull Locale locale, @Nullable Object... replacementArguments) {
		String pattern = getString(key, locale);
		return new MessageFormat(pattern, locale).format(replacementArguments);
	}

	@Nonnull
	protected String getString(@Nonnull String key, @Nonnull Locale locale) {
		try {
			return getResourceBundle(locale).getString(key);
		} catch (MissingResourceException e) {
			return "!" + key + "!";
		}
	}

	@Nonnull
	protected abstract ResourceBundle getResourceBundle(@Nonnull Locale locale);

}
