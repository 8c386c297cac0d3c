/*
 * Renders each label add-on value through that add-on's converter into a replacement array, one
 * slot per add-on. Where an add-on sets a length, the rendered string is also cut to that length
 * or left-padded with the add-on's fill pattern.
 */
package ch.fendenix.tax.common.transfer.util;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class WizardLabelAddOnHelper {

	private WizardLabelAddOnHelper() {
	}

	@Nullable
	public static String[] getReplacements(@Nullable final List<WizardDisplayInfoDTO.LabelAddOnDTO> addons,
										   @Nonnull final LocalizationHelper localisationHelper) {
		// Null for a null or empty list, not an empty array.
		String args[] = null;
		if (addons != null && !addons.isEmpty()) {
			args = new String[addons.size()];
			for (int i = 0; i < args.length; i++) {
				final WizardDisplayInfoDTO.LabelAddOnDTO element = addons.get(i);
				final AbstractConverter<?> conv = element.getRendererAndInputValidator();
				final StringBuilder s = new StringBuilder(
						conv.getRenderedValue(element.getValue(), false, element.getOptionItems(), localisationHelper));

				// Example: rendered 7 with length 3 and pattern 0 becomes 007, and rendered 12345
				// with length 3 becomes 123, keeping the left part.
				if (element.getLength() != null) {
					if (s.length() > element.getLength()) {
						s.setLength(element.getLength());
					}
					// A multi-character pattern can overshoot the length, e.g. pattern "00" on 3
					// chars with length 4 yields 5 chars; an empty pattern pads nothing.
					while (s.length() < element.getLength()) {
						if (element.getFillpattern() != null && element.getFillpattern().length() > 0) {
							s.insert(0, element.getFillpattern());
						} else {
							// Without a pattern the string stays shorter than the requested
							// length.
							break;
						}
					}
				}
				args[i] = s.toString();
			}
		}
		return args;
	}
}
