/*
 * Accepts phone numbers that match a pattern and keeps the input text unchanged as the value.
 * Rendering is plain toString.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TelConverter extends AbstractConverter {
	private static final long serialVersionUID = 3761685710587246392L;

	/**
	 * An optional prefix of up to four digits, '+' or '|' characters, then digit blocks of 2-3, 3,
	 * 2 and 2, each separated by up to three dots, spaces, apostrophes, slashes or dashes; "+41 79
	 * 123 45 67" matches.
	 */
	private Pattern pattern = Pattern.compile("[0-9|+]{0,4}[. '/-]{0,3}[0-9]{2,3}[. '/-]{0,3}[0-9]{3}[. '/-]{0,3}[0-9]{2}[. '/-]{0,3}[0-9]{2}");

	@Override
	public Object getObject(String s, OptionItemsDTO optionItems)
			throws ConvertException {
		if ((s!=null) && (s.length()>0)) {
			Matcher m = pattern.matcher(s);
			if (!m.matches()) {
				throw new ConvertException("error.format.tel");
			}
			return s;
		}
		return null;
	}

	@Override
	public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, LocalizationHelper locHelper) {
		if (o == null){
			return "";
		}
		return o.toString();
	}
	
	/**
	 * The value of the given input text, as the user would enter it.
	 */
	public Object parseString(String s) throws ConvertException {
		// Passing null option items works because getObject does not use them.
		return getObject(s, null);
	}

	public int getMaxLength() {
		//Telefonnummern mit z.B. +41 (2) 123 456 78 passen dann noch rein
		return 25;
	}
}
