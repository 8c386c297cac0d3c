/*
 * Converts free text. parseString rejects input longer than maxLength and rebuilds the text
 * character by character through substitute, which subclasses override to replace or drop
 * characters. getRenderedValue shows the value's text, optionally cut to maxLength from the right
 * or the left end.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

public class TextConverter extends AbstractConverter {
	private static final long serialVersionUID = 3905807487042008886L;
	
	protected int maxLength;
	private boolean trimLeft = false;
	private boolean trimRight = false;

	public TextConverter(int maxLength) {
		this.maxLength = maxLength;
	}
	
	public TextConverter(int maxLength, boolean trimLeft, boolean trimRight) {
		this.maxLength = maxLength;
		this.trimLeft = trimLeft;
		this.trimRight = trimRight;
	}

	@Override
	public Object getObject(String s, OptionItemsDTO optionItems, ConverterContext ctx) throws ConvertException {
		// The option items and context are ignored; only the text is parsed.
		return parseString(s);
	}

	/**
	 * The text of the input, each character passed through substitute.
	 */
	public String parseString(String s) throws ConvertException {
		if ((s!=null) && (s.length()>0)) {
			// The limit applies to the raw input before substitution, so the stored text can be
			// longer or shorter than maxLength when substitute expands or drops characters.
			if (s.length() > maxLength)
				throw new ConvertException("error.format.text", maxLength);
			StringBuffer result = new StringBuffer(s.length());
			for (int i = 0; i < s.length(); i++) {
				String substitute = substitute(s.charAt(i));
				if (substitute != null) {
					result.append(substitute);
				}
			}
			return result.toString();
		}
		return null;
	}

	/**
	 * The text that stands for a character of the input (null drops it); the character itself by
	 * default, subclasses replace characters they don't allow.
	 */
	protected String substitute(char currentChar) {
		return String.valueOf(currentChar);
	}

	@Override
	public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, LocalizationHelper locHelper) {
		String result = "";
		if (o instanceof String){
			result = (String)o;
		} else if (o != null){
			result = o.toString();
		}
		// trimRight keeps the first maxLength characters and trimLeft keeps the last; with
		// maxLength 5, "abcdefg" gives "abcde" or "cdefg". When both flags are set, trimRight runs
		// first and trimLeft then has nothing left to cut.
		if (trimRight && result.length() > maxLength){
			result =  result.substring(0, maxLength);
		}
		if (trimLeft  && result.length() > maxLength){
			result =  result.substring(result.length() - maxLength);
		}
		return result;
	}

	@Override
	public int getMaxLength() {
		return maxLength;
	}

}
