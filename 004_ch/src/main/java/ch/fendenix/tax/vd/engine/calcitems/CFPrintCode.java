/*
 * Drains the whole stack, so it must run with only its own inputs on it. The first value popped
 * becomes the first character: popping true, false, true pushes "101".
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

/**
 * Print the aggregation of booleans as "0" or "1" String on the stack
 */
public class CFPrintCode implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap datamodel, FastStack fastStack, String datamodelKey) {

		StringBuilder sb = new StringBuilder();
		while (!fastStack.isEmpty()) {
			sb.append(StackUtil.getBoolean(fastStack) ? "1" : "0");
		}

		fastStack.push(sb.toString());
	}
}
