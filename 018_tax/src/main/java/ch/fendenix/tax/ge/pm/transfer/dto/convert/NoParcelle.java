package ch.fendenix.tax.ge.pm.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Converter for a parcel number of 2 digits, an optional hyphen, then 1 to 6 digits.
 */
public class  NoParcelle extends AbstractConverter<String>{

	private static final long serialVersionUID = 3618977871490462256L;
	private final Pattern patternValidate = Pattern.compile("(\\d\\d)(\\-?)(\\d{1,6})");
	private final Pattern patternRender = Pattern.compile("(\\d\\d)(\\d{1,6})");

	
    public NoParcelle() {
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
				throw new ConvertException("error.format.noParcelle");
			// The raw input is stored, with or without the hyphen.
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

		// Input that already holds a hyphen does not match and is returned as it is.
		Matcher m = patternRender.matcher(o.toString());
		if(m.matches())
			return m.group(1) + "-" + m.group(2);
		else  
			return o.toString();
	}

	/**
	 * this method returns the maximum length
	 * 
	 * @return the maximum length
	 */
	public int getMaxLength() {
		// 2 + 1 hyphen + 6 digits gives 9 characters.
		return 9;
	}

}
