/*
 * Pops an output type from the top, then an entity number, and looks the number up in the CANTON
 * options. Type 1 pushes the option's text, type 2 its short text. Any other type, or a null or
 * zero number, pushes an empty string.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.vd.presentation.cd.ResourceEnum;

import java.util.Map;

/**
 * Return the canton from the given entity
 */
public class CFCanton implements CalcItem {

	private final DataResource dataResource;

	public CFCanton(DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap aModel, FastStack aStack, String aModelKey) {

		// The cast unboxes a Long, so the type operand must be a non-null Long.
		long type = (long) aStack.pop();

		Object cantonObj = aStack.pop();

		Long commune = null;

		if (cantonObj instanceof Long) {
			commune = (Long) cantonObj;
		}

		Map<?, ?> optionMap = dataResource.get(ResourceEnum.CANTON.getCode(), null, null);
		String canton = "";
		if (commune != null && commune != 0) {
			// Options are keyed by the number as a string.
			OptionItemDTO item = (OptionItemDTO) optionMap.get(String.valueOf(commune));

			if (type == 1) {
				canton = (String) item.getText();
			}

			if (type == 2) {
				canton = (String) item.getShortText();
			}
		}

		aStack.push(canton);
	}
}
