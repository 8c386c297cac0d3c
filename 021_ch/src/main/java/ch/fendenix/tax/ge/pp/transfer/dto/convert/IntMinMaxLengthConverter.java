/*
 * Converts a digit-only string to a Long after checking its length against a minimum and a maximum
 * given at construction. The length checks run before the digit check. Each length failure raises
 * a ConvertException whose key ends with the limit, so the message can name it. Rendering turns
 * floating values into rounded whole numbers.
 */
package ch.fendenix.tax.ge.pp.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Converter fuer Ganzzahlen mit minimaler und maximaler Laenge.
 */
public class IntMinMaxLengthConverter extends AbstractConverter<Long> {

	private static final long serialVersionUID = 3763100777723475257L;
	private final Pattern pattern = Pattern.compile("[0-9]*");
	private final int maxLength;
	private final int minLength;
	private String errorMax = "";
	private String errorMin = "";

	/**
	 * The argument order is maximum first, then minimum. Example: (5, 3) yields the keys
	 * error.format.int-simple.max.5 and error.format.int-simple.min.3.
	 */
	public IntMinMaxLengthConverter(int maxLength, int minLength) {
		super(Long.class);
		this.maxLength = maxLength;
		this.minLength = minLength;
		this.errorMax = Integer.toString(maxLength);
		this.errorMin = Integer.toString(minLength);
	}

	@Override
	public Long getObject(@Nullable String s, @Nullable OptionItemsDTO optionItems, @Nonnull ConverterContext ctx)
			throws ConvertException {
		if (s != null && s.length() > 0) {
			// Because length is tested first, an over-long non-numeric string reports the length
			// error, not the format error.
			if (s.length() > maxLength) {
				throw new ConvertException("error.format.int-simple.max."+errorMax);
			}
			if (s.length() < minLength) {
				throw new ConvertException("error.format.int-simple.min."+errorMin);
			}
			Matcher m = pattern.matcher(s);
			if (!m.matches()) {
				throw new ConvertException("error.format.int-simple");
			}
			// Leading zeros are accepted and dropped, so 007 becomes 7.
			return Long.valueOf(s);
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
			// Math.round rounds half up, so 12.5 renders as 13 and -12.5 as -12.
			return Long.toString(Math.round(((Number) o).doubleValue()));
		} else {
			return o.toString();
		}
	}

	@Nonnull
	public String getUserInputRegExpPattern() {
		// Only the maximum bounds this pattern; the minimum is enforced in getObject alone.
		return "([0-9]){1," + maxLength + "}";
	}
}
