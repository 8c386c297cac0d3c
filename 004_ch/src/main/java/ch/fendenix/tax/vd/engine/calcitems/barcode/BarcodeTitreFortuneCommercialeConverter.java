/*
 * Pops a code given as a Long or a numeric String and pushes the single flag "1" when it equals 2
 * and "0" otherwise, including for null or any other type.
 */
package ch.fendenix.tax.vd.engine.calcitems.barcode;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class BarcodeTitreFortuneCommercialeConverter implements CalcItem {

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
		// A String "2" parses to 2 and also yields "1".
		if(value == 2) {
			toReturn = "1";
		}else {
			toReturn = "0";
		}
		stack.push(toReturn);
	}
}
