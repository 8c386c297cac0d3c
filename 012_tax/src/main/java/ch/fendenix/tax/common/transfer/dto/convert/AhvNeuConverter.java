/*
 * Checks a 13-digit number typed with or without a dot after the 3rd, 7th and 11th digits, and
 * returns it in dotted display form. getObject validates the input, then passes the original
 * string to getRenderedValue. That method adds dots only when it gets exactly 13 bare digits, and
 * returns any other text unchanged.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AhvNeuConverter extends AbstractConverter<String> {

	private static final long serialVersionUID = 3618977871490462256L;

	/**
	 * Each of the three dots is optional on its own, so "7561234567897" and "756.1234.5678.97"
	 * both match.
	 */
	private final Pattern patternValidate = Pattern
		.compile("(\\d\\d\\d)(\\.?)(\\d\\d\\d\\d)(\\.?)(\\d\\d\\d\\d)(\\.?)(\\d\\d)");

	private final Pattern patternRender = Pattern
		.compile("(\\d\\d\\d)(\\d\\d\\d\\d)(\\d\\d\\d\\d)(\\d\\d)");

	public AhvNeuConverter() {
		super(String.class);
	}

	@Override
	@Nullable
	public String getObject(
		@Nullable String s,
		@Nullable OptionItemsDTO options)
		throws ConvertException {
		if (s != null && s.length() > 0) {
			Matcher m = patternValidate.matcher(s);
			if (!m.matches()) {
				// Any input that is not 13 digits with only these optional dots fails here, for
				// example "75612345".
				throw new ConvertException("error.format.ahv.neu");
			}

			// Umwandlung ins Anzeigeformat, das heisst mit Punkten
			return getRenderedValue(s, false, options, (LocalizationHelper) null);
		}
		// Null and empty input both give null, so an empty field is never reported as a format
		// error.
		return null;
	}

	@Override
	@Nullable
	public String getRenderedValue(
		@Nullable Object o,
		boolean readonly,
		@Nullable OptionItemsDTO options,
		@Nonnull LocalizationHelper locHelper) {
		if (o == null) {
			// Null renders as an empty string rather than null.
			return "";
		}

		Matcher m = patternRender.matcher(o.toString());
		if (m.matches()) {
			// For example, "7561234567897" becomes "756.1234.5678.97".
			return m.group(1) + "."
				+ m.group(2) + "."
				+ m.group(3) + "."
				+ m.group(4);
		}

		return o.toString();
	}

	@Override
	public int getMaxLength() {
		// 13 digits plus 3 dots.
		return 16;
	}
}
