package ch.fendenix.tax.common.transfer.util;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.List;

/**
 * This helper class may be used to combine the AddOn's in LabelAddOnDTO to a String suitable
 * for I18N replacements in the LocalisationDTO.
 */
public class LabelAddOnHelper {

	/**
	 * Returns null when addons is null or empty, and otherwise one rendered string per addon, in
	 * list order.
	 */
	public static Object[] getReplacements(List addons, LocalizationHelper localisationHelper) {
		Object[] args = null;
		if(addons != null && addons.size() > 0) {
			args = new Object[addons.size()];
			for (int i = 0; i < args.length; i++) {
				WizardDisplayInfoDTO.LabelAddOnDTO element = (WizardDisplayInfoDTO.LabelAddOnDTO) addons.get(i);
				AbstractConverter conv = element.getRendererAndInputValidator();
				StringBuffer s = new StringBuffer(conv.getRenderedValue(element.getValue(), false, element.getOptionItems(), localisationHelper));
				// With a length set, longer values are cut to that length and shorter ones are
				// left-padded with the fill pattern.
				if(element.getLength() != null) {
					if(s.length() > element.getLength().intValue()) {
						s.setLength(element.getLength());
					}
					// A pattern longer than one character can overshoot the length, e.g. length 5,
					// value "7" and pattern "00" give "00007". An empty pattern pads nothing.
					while(s.length() < element.getLength().intValue() && element.getFillpattern() != null
							&& element.getFillpattern().length() > 0)
						s.insert(0, element.getFillpattern());
				}
				args[i] = s.toString();
			}
		}
		return args;
	}
}
