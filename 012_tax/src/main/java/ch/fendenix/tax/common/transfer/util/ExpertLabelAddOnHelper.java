/*
 * Renders each label add-on value through that add-on's own converter and collects the results
 * into a string array, one slot per add-on in list order, for use as label replacement arguments.
 */
package ch.fendenix.tax.common.transfer.util;

import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class ExpertLabelAddOnHelper {

	private ExpertLabelAddOnHelper() {
	}

	@Nullable
	public static String[] getReplacements(@Nullable final List<ExpertDisplayInfoDTO.LabelDTO.LabelAddOnDTO> addons,
			@Nonnull final LocalizationHelper localisationHelper) {
		// Stays null for a null or empty list, so callers get null rather than an empty array.
		String args[] = null;
		if (addons != null && addons.size() > 0) {
			args = new String[addons.size()];
			for (int i = 0; i < args.length; i++) {
				final ExpertDisplayInfoDTO.LabelDTO.LabelAddOnDTO element = addons.get(i);
				// Each add-on must supply a converter; rendering passes false and the add-on's
				// option items.
				final AbstractConverter<?> conv = element.getRendererAndInputValidator();
				final StringBuilder s = new StringBuilder(
						conv.getRenderedValue(element.getValue(), false, element.getOptionItems(), localisationHelper));
				args[i] = s.toString();
			}
		}
		return args;
	}
}
