/*
 * Converts a purely numeric entry into a Long after checking its length against the bounds given
 * at construction, and renders numbers back as text, rounding floating values to whole numbers.
 */
package ch.fendenix.tax.ge.pm.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class IntMinMaxLengthConverter extends AbstractConverter<Long>{

	private static final long serialVersionUID = 3763100777723475257L;



	private final Pattern pattern = Pattern.compile("[0-9]*");

	private final int maxLength;
	private final int minLength;
	private String errorMax = "";
	private String errorMin = "";

	public IntMinMaxLengthConverter(int maxLength, int minLength) {
		super(Long.class);
		this.maxLength = maxLength;
		this.minLength = minLength;
		// The limits become the suffix of the error keys, e.g. maxLength 6 yields
		// error.format.int-simple.max.6.
		errorMax = Integer.toString(maxLength);
		errorMin = Integer.toString(minLength);
	}

	@Override
	@Nullable
	public Long getObject(@Nullable String s, @Nullable OptionItemsDTO optionItems,
			@Nonnull ConverterContext ctx) throws ConvertException {
		if (s != null && s.length() > 0) {
			// Length is checked before the digit pattern, so a too long entry containing letters
			// reports the length error.
			if (s.length() > this.maxLength) {
				throw new ConvertException("error.format.int-simple.max." + errorMax);
			}
			if (s.length() < this.minLength) {
				throw new ConvertException("error.format.int-simple.min." + errorMin);
			}
			Matcher m = this.pattern.matcher(s);
			if (!m.matches()) {
				throw new ConvertException("error.format.int-simple");
			}
			// More digits than a long can hold make Long.valueOf throw NumberFormatException
			// rather than a ConvertException.
			return Long.valueOf(s);
		}
		return null;

	}

	@Nullable
	public String getRenderedValue(@Nullable Object o, boolean readonly, @Nullable OptionItemsDTO optionItems,
			@Nonnull ConverterContext ctx) {
		if (o == null) {
			return "";
		}
		if (o instanceof String) {
			return (String) o;
		}

		if (o instanceof Float || o instanceof Double) {
			// Math.round rounds halves up, e.g. 2.5 becomes 3 and -2.5 becomes -2.
			return Long.toString(Math.round(((Number) o).doubleValue()));
		}

		return o.toString();
	}

	@Nonnull
	@Override
	public String getUserInputRegExpPattern() {
		return "([0-9]){1,"+maxLength+"}";
	}

}
