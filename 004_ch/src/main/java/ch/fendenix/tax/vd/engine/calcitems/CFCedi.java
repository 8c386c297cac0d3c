/*
 * Pops a commune number from the top, then a year, and looks the commune up in the COMMUNE_VAUD
 * options of that year. It pushes the option's short text, padded to two characters; a missing
 * operand or commune pushes null.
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

public class CFCedi implements CalcItem {

	private final DataResource dataResource;

	public CFCedi(DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap aModel, FastStack aStack, String aModelKey) {

		Long commune = StackUtil.get(aStack, Long.class, null);
		Long year = StackUtil.get(aStack, Long.class, null);

		if (commune == null || year == null) {
			aStack.push(null);
			return;
		}

		final Map<?, ?> optionMap = dataResource.get(ResourceEnum.COMMUNE_VAUD.getCode(), year, null);

		// No communes of that year (a declaration of another period): no code either.
		if (optionMap == null) {
			aStack.push(null);
			return;
		}

		final OptionItemDTO item = (OptionItemDTO) optionMap.get(String.valueOf(commune));
		if (item == null) {
			aStack.push(null);
			return;
		}
		String cedi = (String) item.getShortText();

		// A one-character code gets a leading zero, so "5" becomes "05", while "12" is pushed
		// unchanged.
		if (cedi != null && cedi.length() == 1) {
			aStack.push("0" + cedi);
		} else {
			aStack.push(cedi);
		}

	}

}
