/*
 * Checks alphanumeric text against a minimum and a maximum length and returns it unchanged. The
 * maximum is handed to TextConverter and read back through its maxLength field, while the minimum
 * is kept here. Length failures are reported first and use the same error keys as
 * IntMinMaxLengthConverter, suffixed with the limit.
 */
package ch.fendenix.tax.ge.pp.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.common.transfer.dto.convert.TextConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class StringMinMaxLengthConverter extends TextConverter {

	private static final long serialVersionUID = 3763100777723475257L;
	private final Pattern pattern = Pattern.compile("[0-9a-zA-Z]*");
	private final int minLength;
	private String errorMax = "";
	private String errorMin = "";

	public StringMinMaxLengthConverter(int maxLength, int minLength) {
		// The argument order is maximum, then minimum; e.g. (10, 4) accepts AB12 but reports
		// error.format.int-simple.min.4 for AB1.
		super(maxLength);
		this.minLength = minLength;
		this.errorMax = Integer.toString(maxLength);
		this.errorMin = Integer.toString(minLength);
	}

	@Override
	public String getObject(@Nullable String s, @Nullable OptionItemsDTO optionItems, @Nonnull ConverterContext ctx)
			throws ConvertException {
		if (s != null && s.length() > 0) {
			if (s.length() > maxLength) {
				throw new ConvertException("error.format.int-simple.max."+errorMax);
			}
			if (s.length() < minLength) {
				throw new ConvertException("error.format.int-simple.min."+errorMin);
			}
			Matcher m = pattern.matcher(s);
			// The pattern allows only ASCII letters and digits, so spaces or accented letters
			// fail.
			if (!m.matches()) {
				throw new ConvertException("error.format.int-simple");
			}
			return s;
		} else {
			return null;
		}
	}

	public String getRenderedValue(@Nullable Object o, boolean readonly, @Nullable OptionItemsDTO optionItems, @Nonnull ConverterContext ctx) {
		if (o == null) {
			return "";
		} else if (o instanceof String) {
			return (String) o;
		} else if (o instanceof Float || o instanceof Double) {
			// Floating values are rounded to whole numbers, e.g. 3.6 renders as 4.
			return Long.toString(Math.round(((Number) o).doubleValue()));
		} else {
			return o.toString();
		}
	}

	@Nonnull
	public String getUserInputRegExpPattern() {
		// The returned pattern carries no length bound; the limits are checked only in getObject.
		return pattern.pattern();
	}
}
