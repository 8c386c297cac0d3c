/*
 * Turns digit-only input into a Long, or into its decimal text when convertToText is set, after
 * checking its length against the configured bounds. It also renders stored values back as
 * whole-number text. The length checks run before the digit check, so with maxLength 2 the input
 * "12a" reports the max error, not the format error. The error keys carry the bound as a suffix,
 * which the constructor builds once.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Converter for integers with a given minimum and maximum of length.
 */
public class IntMinMaxLengthConverter extends AbstractConverter<Object> {

	private static final long serialVersionUID = 3763100777723475257L;

	private final Pattern pattern = Pattern.compile("[0-9]*");

	protected int maxLength;
	protected int minLength;

	String errorMax = "";
	String errorMin = "";

	private final boolean convertToText;

	public IntMinMaxLengthConverter(int maxLength, int minLength) {
		this(maxLength, minLength, false);
	}

	public IntMinMaxLengthConverter(int maxLength, int minLength, boolean convertToText) {
		super(Object.class);
		this.maxLength = maxLength;
		this.minLength = minLength;

		// Suffixe der Fehlermeldungs-Keys
		this.errorMax = Integer.toString(maxLength);
		this.errorMin = Integer.toString(minLength);
		this.convertToText = convertToText;
	}

	@Override
    public @Nullable Object getObject(@Nullable String s, @Nullable OptionItemsDTO optionItems) throws ConvertException {
		if (s != null && s.length() > 0) {
			if (s.length() > this.maxLength) {
				// Example: with maxLength 6, a 7-character input yields the key
				// error.format.int-simple.max.6.
				throw new ConvertException("error.format.int-simple.max." + this.errorMax);
			}
			if (s.length() < this.minLength) {
				throw new ConvertException("error.format.int-simple.min." + this.errorMin);
			}
			Matcher m = this.pattern.matcher(s);
			if (!m.matches()) {
				throw new ConvertException("error.format.int-simple");
			}
            // Leading zeros are lost here: "007" becomes 7, or the text "7" when convertToText is
            // set, so the stored text can be shorter than minLength.
            Long result = Long.valueOf(s);
			if (this.convertToText) {
				return result.toString();
            } else {
				return result;
			}

		} else {
			return null;
		}
	}

	@Override
    public @Nullable String getRenderedValue(@Nullable Object o, boolean readonly, @Nullable OptionItemsDTO optionItems, @Nonnull LocalizationHelper locHelper) {
		if (o == null) {
			return "";
		}

		if (o instanceof String) {
			return (String) o;
		} else if (o instanceof Float || o instanceof Double) {
			// Fractional values are rounded to the nearest whole number with ties going up, so 2.5
			// renders as 3 and -2.5 as -2.
			return Long.toString(Math.round(((Number) o).doubleValue()));
        } else {
			return o.toString();
		}
	}

	@Override
	public String getUserInputRegExpPattern() {
		// Allows one to maxLength digits. The lower bound is not part of this pattern, so
		// too-short input is rejected only by getObject.
		return "([0-9]){1," + this.maxLength + "}";
	}

}
