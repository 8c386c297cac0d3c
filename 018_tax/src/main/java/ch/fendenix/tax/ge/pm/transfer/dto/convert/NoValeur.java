package ch.fendenix.tax.ge.pm.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Converter for a number of 1 digit followed by two groups of 1 to 3 digits, each optionally
 * preceded by a space.
 */
public class NoValeur extends AbstractConverter<String>{

	private static final long serialVersionUID = 3258413941062578742L;
	
	
	private final Pattern patternValidate = Pattern.compile("(\\d)(\\ ?)(\\d{1,3})(\\ ?)(\\d{1,3})");

	
    public NoValeur() {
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
		if(s != null && s.length() > 0) {
			Matcher m = patternValidate.matcher(s);
			if(!m.matches())
				throw new ConvertException("error.format.noValeur");
			// The value is stored as typed, and getRenderedValue does not reformat it.
			return s;
		}
		return null;
	}


	@Nullable
	public String getRenderedValue(@Nullable Object o, boolean readonly, @Nullable OptionItemsDTO optionItems,
			@Nonnull ConverterContext ctx) {
		if(o == null) {
			return "";
		}
		else  
			return o.toString();
	}

	/**
	 * {@inheritDoc}
	 */
    @Nonnull
	@Override
    public String getUserInputRegExpPattern() {
    	// Group lengths start at 0 here, so partial input is accepted while typing.
    	return "[0-9]{1,1}(\\ ?)[0-9]{0,3}(\\ ?)[0-9]{0,3}";
    }
    
}
