/*
 * Computes how much the surface-based rental value changes when a surface is extended or reduced.
 * evaluate derives the new total surface, computeValeurLocative reads the value for each surface
 * from the VALEUR_LOCATIVE_SURFACE table, and the difference between the two is pushed.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.vd.presentation.cd.ResourceEnum;

import java.util.Map;

/**
 * Returns the difference of valeur locative between current surface and last known one.
 */
public class CFValeurLocativeSurface implements CalcItem {
	private static final long VALEUR_LOCATIVE_SUPP = 855;
	private static final long VALEUR_LOCATIVE_SUPP_STEP = 10;

	private final DataResource dataResource;

	public CFValeurLocativeSurface(final DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		boolean extension = StackUtil.getBoolean(stack);
		long surfaceMutationValue = StackUtil.getLong(stack);
		long accumulatedSurface = StackUtil.getLong(stack);
		long totalSurface = extension ? accumulatedSurface + surfaceMutationValue : accumulatedSurface - surfaceMutationValue;
		// A starting or resulting surface that is not positive, such as reducing 80 by 100, pushes
		// null instead of a delta.
		if (accumulatedSurface <= 0 || totalSurface <= 0) {
			stack.push(null);
			return;
		}

		long deltaValue = computeValeurLocative(totalSurface) - computeValeurLocative(accumulatedSurface);

		stack.push(deltaValue);
	}

	private long computeValeurLocative(long surface) {
		Map<String, OptionItemDTO> tableMap = dataResource.get(ResourceEnum.VALEUR_LOCATIVE_SURFACE.getCode(), null, null);

		long lastRange = -1;
		for (Map.Entry<String, OptionItemDTO> entry : tableMap.entrySet()) {
			long currentRange = Long.parseLong(entry.getKey());
			assert (lastRange < currentRange) : "Ranges in resource file must be ever-increasing.";
			// Keys are range lower bounds. The first key above the surface returns the value of
			// the previous key; when no entry exists for that previous key, the loop moves on to
			// the next key.
			if (currentRange > surface) {
				OptionItemDTO optionItem = tableMap.get(String.valueOf(lastRange));
				if (optionItem != null) {
					return Long.parseLong((String) optionItem.getText());
				}
			}
			lastRange = currentRange;
		}

		assert (lastRange >= 0 && surface >= lastRange);
		// Add supplementary valeur locative per step of surface beyond the last range
		long baseValue = Long.parseLong((String) tableMap.get(String.valueOf(lastRange)).getText());
		// Beyond the last bound, 855 is added for each full 10 units: with a last bound of 200 and
		// a surface of 235, 3 * 855 = 2565 is added to the base value.
		return baseValue + ((surface - lastRange) / VALEUR_LOCATIVE_SUPP_STEP) * VALEUR_LOCATIVE_SUPP;
	}
}
