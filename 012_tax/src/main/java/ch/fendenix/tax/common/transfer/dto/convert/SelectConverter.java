package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

/**
 * Converter for select items: maps a key to the value of the matching option item.
 **/
public abstract class SelectConverter extends AbstractConverter {

	@Override
	public Object getObject(String s, OptionItemsDTO optionItems) throws ConvertException {
		if ((s!=null) && (s.length()>0)) {
			OptionItemDTO oiDTO = optionItems.get(s);
			// An unknown key yields null rather than an error.
			return (oiDTO != null) ? oiDTO.getValue() : null;
		}
		return null;
	}
}
