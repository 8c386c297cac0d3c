/*
 * Pops a code and pushes a five-position flag with one '1': codes 1 and 2 give "10000", 3 gives
 * "01000", 4 and 5 give "00100", 6 gives "00010", and 7 gives "00001".
 */
package ch.fendenix.tax.vd.engine.calcitems.barcode;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class BarcodeFraisMedicauxConverter implements CalcItem {
	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String currentKey) {
		long value = 0;
		Object valueObj = stack.pop();
		String toReturn = "";
		// Only a Long is read here, so a String, an Integer or null leaves value at 0 and pushes
		// "".
		if(valueObj instanceof Long) {
			value = ((Long) valueObj).longValue();
		}

		if(value == 1 || value == 2) {
			toReturn = "10000";
		}else if(value == 3) {
			toReturn = "01000";
		}else if(value == 4 || value == 5) {
			toReturn = "00100";
		}else if(value == 6) {
			toReturn = "00010";
		}else if(value == 7) {
			toReturn = "00001";
		}

		stack.push(toReturn);
	}
}
