/*
 * Parses plain unsigned digit strings to Long and renders values without grouping. Floating values
 * are rounded to a whole number, and strings are shown as they are.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Integer converter without number formatting.
 */
public class IntSimpleConverter extends AbstractConverter{
	
	private static final long serialVersionUID = 3763100777723475257L;

	private Pattern pattern = Pattern.compile("[0-9]*");
	
	/**
	 * The maximum number of accepted characters, also reported by getMaxLength.
	 */
	protected int maxLength;
	
	public IntSimpleConverter(int maxLength){		
		this.maxLength = maxLength;
	}
	
	@Override
	public Object getObject(String s, OptionItemsDTO optionItems) throws ConvertException {

		if ((s!=null) && (s.length()>0)) {
			// The length is checked on the raw string before the pattern, and both failures give
			// the same error key.
			if (s.length() > maxLength)
				throw new ConvertException("error.format.int-simple");
			
			Matcher m = pattern.matcher(s);
			if (!m.matches()) {
				throw new ConvertException("error.format.int-simple");
			}
			
		    return new Long(s);
		}
		return null;
	}

	@Override
	public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, LocalizationHelper locHelper) {
		if (o == null){
			return "";
		}
		
		if (o instanceof String) {
			return (String) o;
		}
		
		// Float and Double are rounded half up, so 7.5 renders as "8".
		if ((o instanceof Float) || (o instanceof Double)) {
			return Long.toString(Math.round(((Number) o).doubleValue()));
		}
		return o.toString();
	}

	@Override
	public String getUserInputRegExpPattern() {
		return "([0-9]*)";
	}

	@Override
	public int getMaxLength() {
		return maxLength;
	}

}
