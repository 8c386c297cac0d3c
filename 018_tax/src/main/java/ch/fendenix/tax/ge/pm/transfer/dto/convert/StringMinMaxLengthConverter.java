/*
 * Accepts an ASCII letter-and-digit entry whose length lies between the minimum given here and the
 * maximum held by TextConverter, and returns it unchanged as the value. Rendering returns strings
 * as they are and rounds floating numbers to whole ones.
 */
package ch.fendenix.tax.ge.pm.transfer.dto.convert;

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
		super(maxLength);
		this.minLength = minLength;
		// The error keys reuse the int-simple prefix with the limit appended, e.g. minLength 3 and
		// the entry ab give error.format.int-simple.min.3.
		errorMax = Integer.toString(maxLength);
		errorMin = Integer.toString(minLength);
	}


	@Override
	@Nullable
	public String getObject(@Nullable String s, @Nullable OptionItemsDTO optionItems,
			@Nonnull AbstractConverter.ConverterContext ctx) throws AbstractConverter.ConvertException {
		if (s != null && s.length() > 0) {
			// maxLength is the field set through the TextConverter constructor; length errors take
			// precedence over the character check.
			if (s.length() > this.maxLength) {
				throw new AbstractConverter.ConvertException("error.format.int-simple.max." + errorMax);
			}
			if (s.length() < this.minLength) {
				throw new AbstractConverter.ConvertException("error.format.int-simple.min." + errorMin);
			}
			Matcher m = this.pattern.matcher(s);
			if (!m.matches()) {
				throw new AbstractConverter.ConvertException("error.format.int-simple");
			}
			return s;
		}
		return null;

	}


	@Nullable
	public String getRenderedValue(@Nullable Object o, boolean readonly, @Nullable OptionItemsDTO optionItems,
			@Nonnull AbstractConverter.ConverterContext ctx) {
		if (o == null) {
			return "";
		}
		if (o instanceof String) {
			return (String) o;
		}

		if (o instanceof Float || o instanceof Double) {
			return Long.toString(Math.round(((Number) o).doubleValue()));
		}

		return o.toString();
	}
	
    @Nonnull
    public String getUserInputRegExpPattern() {
        // Returns the bare character pattern, without the length bounds that getObject enforces.
        return this.pattern.pattern();
    }

}
