/*
 * Looks up a country in the country option list and pushes its text for type 1 or its short text
 * for type 2. A null country pushes "CHE". A non-Long code, 0, or any other type pushes "". A code
 * missing from the list pushes the string "null".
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
 * Return a country field described by the type.
 * type : 	1 = text
 * 			2 = shortText
 */
public class CFPays implements CalcItem {

	private final DataResource dataResource;

	public CFPays(final DataResource dataResource) {
		super();
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(final LogicModelItem.ProtectedMap datamodel, FastStack stack, final String datamodelKey) {

		// The type is popped first and unboxed from a Long, so null or any other type throws here.
		long type = (long) stack.pop();
		Object paysCapitalO = stack.pop();
		if (paysCapitalO == null) {
			stack.push("CHE");
			return;
		}

		Long pays = null;
		if (paysCapitalO instanceof Long) {
			pays = (Long) paysCapitalO;
		}

		Map<?, ?> optionMap = dataResource.get(ResourceEnum.PAYS.getCode(), null, null);

		String result = "";
		if (pays != null && pays != 0) {
			// Map keys are the decimal string of the code.
			OptionItemDTO item = (OptionItemDTO) optionMap.get(String.valueOf((long) pays));
			if (item == null) {
				stack.push("null");
				return;
			}

			if (type == 1) {
				result = (String) item.getText();
			}

			if (type == 2) {
				result = (String) item.getShortText();
			}
		}

		stack.push(result);
	}
}
