/*
 * Validates and formats a number made of 3, 2 and 4 digit blocks, optionally followed by one or
 * two check digits. getObject accepts the long or the short form, with or without dots and hyphen,
 * rejects the all-zero numbers through isValid, and returns the input unchanged. getRenderedValue
 * adds separators only to purely numeric values and tries the long layout first.
 */
package ch.fendenix.tax.ge.pp.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class NoContribuableConverter extends AbstractConverter<String> {

	private static final long serialVersionUID = 3258413941062578742L;

	/**
	 * Matches, for example, 123.45.6789-01 or 1234567890; each separator is optional on its own.
	 */
	private final Pattern patternValidate = Pattern.compile("(\\d\\d\\d)(\\.?)(\\d\\d)(\\.?)(\\d\\d\\d\\d)(\\-?)(\\d\\d?)");
	private final Pattern patternRender = Pattern.compile("(\\d\\d\\d)(\\d\\d)(\\d\\d\\d\\d)(\\d\\d?)");

	/**
	 * Short form without check digits, e.g. 123.45.6789 or 123456789.
	 */
	private final Pattern patternValidate2 = Pattern.compile("(\\d\\d\\d)(\\.?)(\\d\\d)(\\.?)(\\d\\d\\d\\d)");
	private final Pattern patternRender2 = Pattern.compile("(\\d\\d\\d)(\\d\\d)(\\d\\d\\d\\d)");

	public NoContribuableConverter() {
		super(String.class);
	}

	@Override
	public String getObject(@Nullable String s, @Nullable OptionItemsDTO optionItems, @Nonnull ConverterContext ctx)
			throws ConvertException {
		if (s != null && s.length() > 0) {
			Matcher m = patternValidate.matcher(s);
			Matcher m2 = patternValidate2.matcher(s);
			if (!m.matches() && !m2.matches()) {
				throw new ConvertException("error.format.noContribuable");
			}
			// The pattern check comes first, so isValid only sees strings of 9 to 11 digits plus
			// separators.
			if (!isValid(s)) {
				throw new ConvertException("error.format.noContribuableAAA");
			}
			return s;
		} else {
			return null;
		}
	}

	public String getRenderedValue(@Nullable Object o, boolean readonly, @Nullable OptionItemsDTO optionItems, @Nonnull ConverterContext ctx) {
		if (o == null) {
			return "";
		}

		// Example: 12345678901 renders as 123.45.6789-01. 123456789 fails this pattern, which
		// needs at least ten digits, and renders as 123.45.6789 below. Values that already contain
		// dots match neither pattern and are returned as stored.
		Matcher m = patternRender.matcher(o.toString());
		if (m.matches()) {
			return m.group(1) + "." + m.group(2)  + "." + m.group(3) + "-" + m.group(4);
		} else{
			Matcher m2 = patternRender2.matcher(o.toString());
			if (m2.matches()) {
				return m2.group(1) + "." + m2.group(2)  + "." + m2.group(3);
			}
		}
		return o.toString();

	}

	@Nonnull
	public String getUserInputRegExpPattern() {
		return "[0-9]{1,3}(\\.?)[0-9]{0,2}(\\.?)[0-9]{0,4}(\\-?)[0-9]{0,2}";
	}

	/**
	 * We consider all the blanks to be valid
	 *
	 */
	protected boolean isValid(String sNoContr) {

		if (sNoContr.trim().equals("")) {
			return true;
		}
		sNoContr = removeAllNonDigits(sNoContr);
		// After separators are stripped, only nine or ten zeros are refused; e.g. 000.00.0000-0
		// becomes 0000000000. NoContribuableConverterSmall reuses this test.
		return !sNoContr.equals("000000000") && !sNoContr.equals("0000000000");
	}

	/**
	 * Keeps only characters for which Character.isDigit is true, which includes non-ASCII digits
	 * as well.
	 */
	private static String removeAllNonDigits(final String sNoContr) {
		final int stringLength = sNoContr.length();
		final char[] characters = sNoContr.toCharArray();
		final StringBuilder pureDigits = new StringBuilder();
		for (int i = 0; i < stringLength; i++) {
			final char character = characters[i];
			if (Character.isDigit(character) == true) {
				pureDigits.append(character);
			}
		}
		return pureDigits.toString();
	}
}
