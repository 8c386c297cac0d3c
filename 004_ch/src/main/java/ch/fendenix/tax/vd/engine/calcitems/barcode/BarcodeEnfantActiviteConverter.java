/*
 * Pops a code given as a Long or a numeric String and pushes a three-position flag: codes 1 to 3
 * give "100", 4 and 5 give "010", 6 gives "001", and any other value gives an empty string.
 */
package ch.fendenix.tax.vd.engine.calcitems.barcode;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class BarcodeEnfantActiviteConverter implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String currentKey) {
		long value = 0;
		Object valueObj = stack.pop();
		String toReturn = "";
		// Any other type, including null, leaves value at 0, which matches no branch and pushes
		// "".
		if(valueObj instanceof Long) {
			value = ((Long) valueObj).longValue();
		}
		if(valueObj instanceof String) {
			value = Long.parseLong((String) valueObj);
		}

		if(value == 1 || value == 2 || value == 3) {
			toReturn = "100";
		}else if(value == 4 || value == 5) {
			toReturn = "010";
		}else if(value == 6) {
			toReturn = "001";
		}


		stack.push(toReturn);
	}
}
