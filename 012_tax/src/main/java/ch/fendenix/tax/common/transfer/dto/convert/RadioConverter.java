/*
 * Renders a select value as the display text of its option item, looked up by the value's string
 * form and the current locale, and translates the text when it is a resource key. Parsing comes
 * from SelectConverter.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

public class RadioConverter extends SelectConverter {

	private static final long serialVersionUID = 3257005475374315572L;

	@Override
	public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, LocalizationHelper locHelper) {
		try{
			String key = o.toString();
			
			OptionItemDTO option = optionItems.get(key, locHelper.getCurrentLocale());
			if (option==null)
				 return "";
				
			if (option.isResourceKey()){
				return locHelper.translate(option.getText().toString(), (Object[])null);					
			}	else {
	            return option.getText().toString();
			}	

		} catch (Exception e) {
			// Any failure, including a null value, option list or localization helper, renders as
			// an empty string.
			return "";
		}
	}
}
