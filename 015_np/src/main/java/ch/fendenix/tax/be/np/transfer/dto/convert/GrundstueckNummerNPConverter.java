/*
 * Converts a land parcel number between user input and a canonical form of six digit groups
 * (4-2-6-3-3-1) joined by dashes. getObject turns null or empty input into null and rejects any
 * other text that does not fit the layout with a ConvertException. getRenderedValue applies the
 * same layout for display but shows unmatched values unchanged. getUserInputRegExpPattern exposes
 * a looser pattern that only limits input to digits and dashes.
 */
package ch.fendenix.tax.be.np.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class GrundstueckNummerNPConverter extends AbstractConverter<String> {
	private static final long serialVersionUID = 1L;

	/**
	 * Each dash between groups is optional, so the 19 digits "2017123456789012345" and
	 * "2017-12-345678-901-234-5" both match and are rebuilt as the latter.
	 */
	private final Pattern validatePatternMitPruefziffer = Pattern.compile("([\\d]{4})[-]?([\\d]{2})[-]?([\\d]{6})[-]?([\\d]{3})[-]?([\\d]{3})[-]?([\\d]{1})");
	private final Pattern inputPattern = Pattern.compile("([\\d-]+)");

	public GrundstueckNummerNPConverter() {
		super(String.class);
	}

	@Override
	@Nullable
	public String getObject(
			@Nullable final String _value,
			@Nullable final OptionItemsDTO _optionItems)
			throws ConvertException {

		final String value = _value;

		if (value != null && value.length() > 0) {
			final Matcher m = this.validatePatternMitPruefziffer.matcher(value);
			if (m.matches()) {
				return m.group(1) + "-" + m.group(2) + "-" + m.group(3) + "-" + m.group(4) + "-" + m.group(5) + "-" + m.group(6);
			} else {
				// matches() needs the whole string to fit, so extra digits or a misplaced dash
				// also end up here.
				throw new ConvertException("error.format.grundstuecknr");
			}
		}
		return null;
	}

	@Override
	public @Nullable String getRenderedValue(
			@Nullable final Object _value,
			final boolean _readonly,
			@Nullable final OptionItemsDTO _optionItems,
			@Nonnull final LocalizationHelper _locHelper) {

		if (_value == null) {
			return "";
		}
		final Matcher m = this.validatePatternMitPruefziffer.matcher(_value.toString());
		if (m.matches()) {
			return m.group(1) + "-" + m.group(2) + "-" + m.group(3) + "-" + m.group(4) + "-" + m.group(5) + "-" + m.group(6);
		}

		// Unlike getObject, a value that does not fit the layout is returned as its raw text
		// rather than raising an error.
		return _value.toString();		// Versuchen wir, das KTE_ADR_OBJEKT_NR in Rohform zu uebernehmen
	}

	@Override
	public @Nonnull String getUserInputRegExpPattern() {
		// Only digits and dashes are checked here; the group layout is enforced later by
		// getObject.
		return this.inputPattern.pattern();
	}
}
