/*
 * Renders a selection value as the text of its matching option. It picks the short or the long
 * text and translates it when the option holds a resource key.
 */
package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

public class ComboboxConverter extends SelectConverter {

	private static final long serialVersionUID = 3257848779318177842L;

	private boolean useShortText;

	public ComboboxConverter(boolean useShortText) {
		this.useShortText = useShortText;
	}
	
	public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, LocalizationHelper locHelper) {
		// The option is found by the value's string and the current locale. A null value, option
		// list or locHelper throws here, and that ends in an empty string.
		try {
			// not the DB field value description has to be rendered but the combobox text as the name implies ;-)
			String key = o.toString();
			OptionItemDTO option = optionItems.get(key, locHelper.getCurrentLocale());
			return getRenderedValue(option, locHelper);
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Can also be called directly with an option. A null option, a null text or a failed
	 * translation yields an empty string.
	 */
	public String getRenderedValue(OptionItemDTO option, LocalizationHelper locHelper) {
		try {			 
			if (option == null) {
				return "";
			}			
			String text;
			if (useShortText) { 
				text = option.getShortText().toString();
			} else {
				text = option.getText().toString();
			}
			if (!option.isResourceKey()) {
				return text;
			} else {
				return locHelper.translate(text,null);
			}						
		} catch (Exception e) {
			return "";
		}
	}
	
}
