/*
 * Checks and formats a 13-digit number written in dotted groups of 3, 4, 4 and 2 digits, where the
 * last digit is an EAN-13 check digit. parseString removes whitespace and pulls out the digits,
 * allowing only dots as separators. It then requires exactly 13 digits and a matching check digit
 * and renders the canonical dotted form. getObject delegates to parseString. getRenderedValue
 * reformats any value that yields 13 digits and otherwise returns the text unchanged.
 */
package ch.fendenix.tax.ju.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import org.apache.commons.lang3.CharUtils;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Converter for the AHV-No.
 *
 * Syntax : WWW.XXXX.YYYY.ZZ [with the last digit an EAN-13 check digit]
 * example :        756.1234.5678.97
 */
public class AhvConverter extends AbstractConverter<String> {


	private static final long serialVersionUID = 3618977871490462256L;

	public AhvConverter() {
		super(String.class);
	}

	@Override
	@Nullable
	public String getObject(
		@Nullable String ahvString,
		@Nullable OptionItemsDTO optionItems,
		@NonNull ConverterContext ctx) throws ConvertException {
		return parseString(ahvString);
	}

	@Nullable
	public String parseString(@Nullable String ahvString) throws ConvertException{
		if (ahvString == null || ahvString.length() <= 0) {
			return null;
		}

		// Whitespace is stripped first because getDigits rejects every non-digit except a dot; so
		// "756 1234 5678 97" is accepted here, while getRenderedValue would return the same text
		// unformatted.
		String area = ahvString.replaceAll("\\s+", "");
		int[] digits = getDigits(area);
		// A wrong digit count, a stray character and a bad check digit all give the same error
		// key.
		if (digits == null || !checkEAN13(digits)) {
			throw new ConvertException("error.format.ahv");
		}
		return render(digits);

	}

	@Override
	@Nullable
	public String getRenderedValue(
		@Nullable Object o,
		boolean readonly,
		@Nullable OptionItemsDTO optionItems,
		@NonNull ConverterContext ctx) {
		if (o == null) {
			return "";
		}
		String text = o.toString();
		int[] digits = getDigits(text);
		if (digits != null) {
			return render(digits);
		}
		return text;
	}

	@Nullable
	private String render(int[] digits) {
		assert (digits != null);
		// Boxed to Integer[] because String.format takes Object varargs; an int[] would be passed
		// as one single argument and the format would fail.
		Integer[] args = new Integer[digits.length];
		for (int i = 0; i < digits.length; i++) {
			args[i] = digits[i];
		}
		// Exactly 13 values are consumed, which getDigits guarantees, and dots go after the 3rd,
		// 7th and 11th digit.
		return String.format("%d%d%d.%d%d%d%d.%d%d%d%d.%d%d", args);
	}

	@Override
	@NonNull
	public String getUserInputRegExpPattern() {
		return "[0-9]{1,3}(\\.?|\\s)[0-9]{0,4}(\\.?|\\s)[0-9]{0,4}(\\.?|\\s)[0-9]{0,2}";
	}

	private boolean checkEAN13(int[] digits) {
		assert (digits != null);
		if (digits.length != 13) {
			return false;
		}
		int checkDigit = 0;
		// The loop walks the first twelve digits, adding even positions once and odd positions
		// times three. For 7561234567897 the even positions sum to 33 and the odd ones to 30,
		// giving 33 + 90 = 123. Then 123 % 10 = 3, so the check digit is 10 − 3 = 7, which matches
		// the last digit.
		for (int i = digits.length - 2; i >= 0; i--) {
			if (i % 2 == 0) {
				checkDigit = checkDigit + digits[i];
			} else {
				checkDigit = checkDigit + digits[i] * 3;
			}
		}

		int modulus = checkDigit % 10;
		checkDigit = modulus == 0 ? 0 : 10 - modulus;

		return checkDigit == digits[digits.length - 1];
	}

	@Nullable
	private int[] getDigits(String sAvs) {
		int[] digits = new int[13];
		int digitsIdx = 0;
		for (int strIdx = 0; strIdx < sAvs.length(); strIdx++) {
			final char c = sAvs.charAt(strIdx);
			if (CharUtils.isAsciiNumeric(c)) {
				// Stops at a fourteenth digit instead of overflowing the array.
				if (digitsIdx >= digits.length) {
					return null;
				}
				digits[digitsIdx++] = Character.digit(c, 10);
			} else if (c != '.') {
				return null;
			}
		}
		// Fewer than 13 digits also fails, so the result is either null or fully filled.
		if (digitsIdx < digits.length) {
			return null;
		}
		return digits;
	}
}
