/*
 * Keeps input text unchanged and renders a value as the first chars characters of its option's
 * text. The text is translated first when the option holds a resource key.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

public class FirstLetterConverter extends AbstractConverter {

	private static final long serialVersionUID = 3257569524822914358L;

	private int chars;

	public FirstLetterConverter(int chars) {
		this.chars = chars;
	}

	public Object getObject(String s, OptionItemsDTO optionItems) throws ConvertException {
		// Null or empty input becomes null.
		if ((s != null) && (s.length() > 0)) {
			return s;
		} else
			return null;
	}

	public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, LocalizationHelper locHelper) {
		try {
			// renders the first characters of the option text belonging to the value
			String key = o.toString();
			OptionItemDTO option = optionItems.get(key, locHelper.getCurrentLocale());
			if (option == null) {
				return "";
			}
			// substring(0, chars) throws when the text is shorter than chars; that and every other
			// exception, such as a null value or option list, end in an empty string.
			if (option.isResourceKey()) {
				return locHelper.translate(option.getText().toString(), null).substring(0, chars);
			} else {
				return option.getText().toString().substring(0, chars);
			}
		} catch (Exception e) {
			return "";
		}
	}

}
