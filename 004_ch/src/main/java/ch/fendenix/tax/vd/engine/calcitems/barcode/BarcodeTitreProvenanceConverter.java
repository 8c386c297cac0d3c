package ch.fendenix.tax.vd.engine.calcitems.barcode;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Code 1 maps to "0" and 2 to "1"; any other value pushes an empty string.
 */
public class BarcodeTitreProvenanceConverter implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String currentKey) {
		long value = 0;
		Object valueObj = stack.pop();
		String toReturn = "";
		if(valueObj instanceof Long) {
			value = ((Long) valueObj).longValue();
		}
		if(valueObj instanceof String) {
			value = Long.parseLong((String) valueObj);
		}
		if(value == 1) {
			toReturn = "0";
		}else if(value == 2) {
			toReturn = "1";
		}
		stack.push(toReturn);

	}
}
