/*
 * Pops a value and pushes the French word "oui" only when it is Boolean true, and "non" for false,
 * null or any object that is not a Boolean.
 */
package ch.fendenix.tax.vd.engine.calcitems.barcode;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class PrintBooleanConverterToString implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String currentKey) {
		boolean value = false;
		Object valueObj = stack.pop();
		if(valueObj instanceof Boolean) {
			value = ((Boolean) valueObj).booleanValue();
		}
		if(value) {
			stack.push("oui");
		}else {
			stack.push("non");
		}

	}
}
