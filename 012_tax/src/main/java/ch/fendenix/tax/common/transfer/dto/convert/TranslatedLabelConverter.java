/*
 * Passes label strings through unchanged on input. For display, a value shows as its toString text
 * or, when the flag set at construction is true, as the translation of that text used as a key
 * through the LocalizationHelper.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class TranslatedLabelConverter extends AbstractConverter<String> {

	private static final long serialVersionUID = 1L;
	private boolean toBeTranslated = false;

	public TranslatedLabelConverter() {
		super(String.class);
		this.toBeTranslated = false;
	}
	public TranslatedLabelConverter(final boolean toBeTranslated) {
		super(String.class);
		this.toBeTranslated = toBeTranslated;
	}

	@Nullable
	@Override
	public String getObject(
		@Nullable final String s, @Nullable final OptionItemsDTO optionItems)
		throws AbstractConverter.ConvertException
	{
		return s;
	}

	@Nullable
	@Override
	public String getRenderedValue(
		@Nullable final Object o, final boolean readonly,
		@Nullable final OptionItemsDTO optionItems,
		@Nonnull final LocalizationHelper locHelper)
	{
		// A null value renders as an empty string, like the other converters.
		if (o == null)
			return "";
		final String key = o.toString();
		if (this.toBeTranslated) {
			// Any exception from the lookup falls back to the raw key, so a failed translation
			// shows the key instead of aborting rendering.
			try {
				return locHelper.translate(key);
			} catch (final Exception e) {
				return key;
			}
		} else	
			return key;
	}
}
