/*
 * Turns typed digit strings into Long values after checking their character count against a
 * minimum and a maximum, and renders stored values back as text. The length checks run before the
 * digit check, so an overlong entry gets the max-length error key even if it has non-digits. Each
 * length error key ends with its bound, built once in the constructor.
 */
package ch.fendenix.tax.be.np.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementiert einen Converter für Eingabe/Ausgabe von Integer-Werten in Bezug auf die maximal und minimal erwartbaren Anzahl Ziffern.
 */
public class IntMinMaxLengthConverter extends AbstractConverter {
	private static final long serialVersionUID = 3763100777723475257L;
	
	/**
	 * Used with matches(), so the whole string must be digits; signs and spaces are refused.
	 */
	private Pattern pattern = Pattern.compile("[0-9]*");
	
	protected int maxLength;
	protected int minLength;
	String errorMax = "";
	String errorMin = "";
	
	private boolean convertToText;
	
	public IntMinMaxLengthConverter(int maxLength, int minLength) {
		this(maxLength, minLength, false);
	}
	
	public IntMinMaxLengthConverter(int maxLength, int minLength, boolean convertToText) {
		this.maxLength = maxLength;
		this.minLength = minLength;
		this.errorMax = Integer.toString(maxLength);
		this.errorMin = Integer.toString(minLength);
		this.convertToText = convertToText;
	}
	
	@Override
	public Object getObject(String s, OptionItemsDTO options) throws ConvertException {
		if(s != null && s.length() > 0) {
			if(s.length() > maxLength) {
				throw new ConvertException("error.format.int-simple.max." + errorMax);
			}
			if(s.length() < minLength) {
				throw new ConvertException("error.format.int-simple.min." + errorMin);
			}
			Matcher m = pattern.matcher(s);
			if(!m.matches()) {
				throw new ConvertException("error.format.int-simple");
			}
			// Leading zeros are lost: "007" becomes 7, or "7" when convertToText is set.
			Long result = Long.valueOf(s);
			if(convertToText){
				return result.toString();
			}
			return result;
		} else {
			return null;
		}		
	}

	@Override
	public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO options, LocalizationHelper locHelper) {
		if(o == null) {
			return "";
		} else if(o instanceof String) {
			return (String) o;
		} else if(o instanceof Float || o instanceof Double) {
			// Fractions are rounded to the nearest whole number, for example 12.5 renders as "13".
			return Long.toString(Math.round(((Number)o).doubleValue()));
		} else {
			return o.toString();
		}
	}

	public String getUserInputRegExpPattern() {
		// With maxLength 4 this gives ([0-9]){1,4}; minLength is checked only in getObject.
		return "([0-9]){1," + maxLength + "}";
	}

}
