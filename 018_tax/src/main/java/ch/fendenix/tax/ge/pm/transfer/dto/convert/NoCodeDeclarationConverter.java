package ch.fendenix.tax.ge.pm.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Like CodeDeclarationConverter, but it also allows an optional suffix of three letters and
 * rejects an all-zero code.
 */
public class NoCodeDeclarationConverter extends AbstractConverter<String>{


	private static final long serialVersionUID = 3258413941062578742L;
	/**
	 * An optional space may come before the letter suffix, e.g. "12345678abc" gives "12-345-678
	 * ABC".
	 */
	private static final Pattern CODE_PTN = Pattern.compile("(\\d\\d)-?(\\d\\d\\d)-?(\\d\\d\\d) ?([A-Za-z]{3})?");

    public NoCodeDeclarationConverter() {
        super(String.class);
    }


	/**
	 * this method tries to convert a given input string (user input) into the desired
	 * data type
	 *
	 * @throws ConvertException in case the value could not be converted because of failures in input data
	 */
	@Override
	public @Nullable String getObject(@Nullable String s, @Nullable OptionItemsDTO optionItems,
			@NonNull ConverterContext ctx) throws ConvertException {
		if(s != null && s.length() > 0) {
			String value = formatInput(s);
			if(value == null)
				throw new ConvertException("error.format.codeDecla");
			return value;
		}
		return null;
	}


	public @Nullable String getRenderedValue(@Nullable Object o, boolean readonly, @Nullable OptionItemsDTO optionItems,
			@NonNull ConverterContext ctx) {
		if(o == null) {
			return "";
		}
		String input = o.toString();
		String renderedValue = formatInput(input);
		return renderedValue != null ? renderedValue : input;
	}

	/**
	 * validates and formats the input string
	 * @param input the input string
	 * @return null if the input is not valid, the formatted string otherwise
	 */
	private @Nullable String formatInput(@NonNull String input) {
		assert input != null;
		Matcher m = CODE_PTN.matcher(input);
		if(m.matches()) {
			// Compares numeric values, so "00-000-000" is rejected however it is written.
			if(Integer.valueOf(m.group(1)) == 0 &&
					Integer.valueOf(m.group(2)) == 0 &&
					Integer.valueOf(m.group(3)) == 0)
				return null;		// 000-000-000 is invalid
			// alphabetic part present
			if(m.group(4) != null) {
				// The suffix is upper-cased and always separated by one space.
				return m.group(1) + "-" + m.group(2)+ "-" + m.group(3) + " " + m.group(4).toUpperCase();
			} else {
				return m.group(1) + "-" + m.group(2)+ "-" + m.group(3);
			}
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
    @NonNull
	@Override
    public String getUserInputRegExpPattern() {
    	return "[0-9]{1,2}\\-?[0-9]{0,3}\\-?[0-9]{0,3} ?[A-Za-z]{0,3}";
    }

}
