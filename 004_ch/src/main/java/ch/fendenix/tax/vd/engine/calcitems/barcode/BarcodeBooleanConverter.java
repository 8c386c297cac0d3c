/*
 * Reads a boolean from the stack through StackUtil and pushes a two-position flag, "10" for true
 * and "01" for false, so exactly one of the two positions is set.
 */
package ch.fendenix.tax.vd.engine.calcitems.barcode;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

public class BarcodeBooleanConverter implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String currentKey) {
		if (StackUtil.getBoolean(stack)) {
			stack.push("10");
		} else {
			stack.push("01");
		}
	}
}
