package ch.fendenix.tax.ju.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class IntMinMaxLengthConverter extends AbstractConverter<Long> {

	private static final long serialVersionUID = 3763100777723475257L;
	// only digits are allowed
	private final Pattern pattern = Pattern.compile("[0-9]*");
	// maximum length in numbers of digit
	protected int maxLength;
	// Minimum length in numbers of digit
	protected int minLength;

	private String errorMax = "";
	private String errorMin = "";

	/**
	 * Build an Int converter with maxLength and minLength information
	 */
	public IntMinMaxLengthConverter(int maxLength, int minLength) {
		super(Long.class);
		this.maxLength = maxLength;
		this.minLength = minLength;
		errorMax = Integer.toString(maxLength);
		errorMin = Integer.toString(minLength);
	}

	@Override
	@Nullable
	public Long getObject(
		@Nullable String s,
		@Nullable OptionItemsDTO optionItems,
		@NonNull ConverterContext ctx) throws ConvertException {
		// Length checks come before the digit check so an over or under length input gets the
		// length specific error code, e.g. error.format.int-simple.max.5.
		if (s != null && s.length() > 0) {

			// check len first to generate correct Error Code
			// control of the size of this string
			if (s.length() > this.maxLength) {
				throw new ConvertException("error.format.int-simple.max." + errorMax);
			}
			// control of the size of this string
			if (s.length() < this.minLength) {
				throw new ConvertException("error.format.int-simple.min." + errorMin);
			}

			// match pattern to have only number and no letters inside.
			Matcher matcher = pattern.matcher(s);
			if (!matcher.matches()) {
				throw new ConvertException("error.format.int-simple");
			}

			// we have truly a value and we need to return it
			return new Long(s);

		} else {
			return null;
		}
	}

	@Override
	@Nullable
	public String getRenderedValue(
		@Nullable Object value,
		boolean readonly,
		@Nullable OptionItemsDTO optionItems,
		@NonNull ConverterContext ctx) {
		if (value == null) {
			return "";
		} else if (value instanceof String) {
			return (String) value;
		} else if (value instanceof Float || value instanceof Double) {
			// Floating values are rounded to the nearest whole number, e.g. 12.5 is shown as 13.
			return Long.toString(Math.round(((Number) value).doubleValue()));
		}
		return value.toString();
	}

	@Override
	@NonNull
	public String getUserInputRegExpPattern() {
		// Produces e.g. ([0-9]){1,5} for maxLength 5; the minimum length is not part of the input
		// pattern.
		return '(' + "[0-9]){1," + maxLength + '}';
	}

}
