/*
 * Converts input to a Long after discarding every non-digit character, so grouped entries such as
 * 1'234'567 are accepted. Only a maximum digit count is checked, and rendering is delegated to
 * IntConverter.
 */
package ch.fendenix.tax.ge.pp.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.common.transfer.dto.convert.IntConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class LongMaxLengthConverter extends AbstractConverter<Long> {

	private static final long serialVersionUID = 3763124887723475257L;
	private final Pattern pattern = Pattern.compile("[0-9]*");
	private final int maxLength;
	private String errorMax = "";

	public LongMaxLengthConverter(int maxLength) {
		super(Long.class);
		this.maxLength = maxLength;
		this.errorMax = Integer.toString(maxLength);
	}

	@Override
	public Long getObject(@Nullable String s, @Nullable OptionItemsDTO optionItems, @Nonnull ConverterContext ctx)
			throws ConvertException {
		if (s != null && s.length() > 0) {
			// Example: 1'234’567 becomes 1234567, which has seven digits and so passes a maxLength
			// of 7. Separators do not count toward the limit.
			String digitonly = s.replaceAll("[^\\d]", "");
			if (digitonly.length() > maxLength) {
				throw new ConvertException("error.format.int-simple.max."+errorMax);
			}
			Matcher m = pattern.matcher(digitonly);
			if (!m.matches()) {
				throw new ConvertException("error.format.int-simple");
			}
			return Long.valueOf(digitonly);
		} else {
			return null;
		}
	}

	public String getRenderedValue(@Nullable Object o, boolean readonly, @Nullable OptionItemsDTO optionItems, @Nonnull ConverterContext ctx) {
		return IntConverter.getRenderValue(o, readonly, true);
	}

	@Nonnull
	public String getUserInputRegExpPattern() {
		// Admits both the straight and the typographic apostrophe, and getObject strips both.
		return "[0-9'’]*";
	}
}
