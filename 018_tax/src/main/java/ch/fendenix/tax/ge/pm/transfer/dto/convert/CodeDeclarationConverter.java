package ch.fendenix.tax.ge.pm.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Converter for a declaration code of 2+3+3 digits, stored and shown as "dd-ddd-ddd".
 */
public class CodeDeclarationConverter extends AbstractConverter<String>{


	private static final long serialVersionUID = 3258413941062578742L;
	private static final Pattern CODE_PTN = Pattern.compile("(\\d\\d)\\-?(\\d\\d\\d)\\-?(\\d\\d\\d)");

    public CodeDeclarationConverter() {
        super(String.class);
    }


	/**
	 * this method tries to convert a given input string (user input) into the desired
	 * data type
	 *
	 * @throws ConvertException in case the value could not be converted because of failures in input data
	 */
	@Override
	@Nullable
	public String getObject(@Nullable String s, @Nullable OptionItemsDTO optionItems,
			@Nonnull ConverterContext ctx) throws ConvertException {
		// Null or empty input yields null rather than an error.
		if(s != null && s.length() > 0) {
			String value = formatInput(s);
			if(value == null)
				throw new ConvertException("error.format.codeDecla");
			return value;
		}
		return null;
	}


	@Nullable
	public String getRenderedValue(@Nullable Object o, boolean readonly, @Nullable OptionItemsDTO optionItems,
			@Nonnull ConverterContext ctx) {
		if(o == null) {
			return "";
		}
		String input = o.toString();
		String renderedValue = formatInput(input);
		// Values that do not match are shown as they are, so nothing is lost on display.
		return renderedValue != null ? renderedValue : input;
	}

	/**
	 * validates and formats the input string
	 * @param input the input string
	 * @return null if the input is not valid, the formatted string otherwise
	 */
	private String formatInput(String input) {
		assert input != null;
		Matcher m = CODE_PTN.matcher(input);
		if(m.matches()) {
			assert m.groupCount()==3;
			// Hyphens in the input are optional, so "12345678" becomes "12-345-678".
			return m.group(1) + "-" + m.group(2)+ "-" + m.group(3);
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
    @Nonnull
	@Override
    public String getUserInputRegExpPattern() {
    	// This pattern is looser than CODE_PTN, since it must accept partial input while typing;
    	// completeness is checked in getObject.
    	return "[0-9]{1,2}\\-?[0-9]{0,3}\\-?[0-9]{0,3}";
    }

}
