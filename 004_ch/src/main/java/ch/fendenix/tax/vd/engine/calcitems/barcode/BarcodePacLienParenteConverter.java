/*
 * Pops a code given as a Long or a numeric String and pushes a three-position flag: 1 gives "100",
 * 2 gives "010", 3 gives "001"; any other value or type pushes an empty string.
 */
package ch.fendenix.tax.vd.engine.calcitems.barcode;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class BarcodePacLienParenteConverter implements CalcItem {
	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String currentKey) {
		long value = 0;
		Object valueObj = stack.pop();
		String toReturn = "";
		if(valueObj instanceof Long) {
			value = ((Long) valueObj).longValue();
		}
		if(valueObj instanceof String) {
			// A string such as "2" parses to 2 and selects "010".
			value = Long.parseLong((String) valueObj);
		}
		if(value == 1) {
			toReturn = "100";
		}else if(value == 2) {
			toReturn = "010";
		}else if(value == 3) {
			toReturn = "001";
		}
		stack.push(toReturn);
	}
}
