/*
 * Pushes the constant rate 10.0 and pops nothing, so its result never depends on the stack, the
 * model or the key.
 */
package ch.fendenix.tax.ge.pm.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFDetermineTaux implements CalcItem {

	/**
	 * @see ch.fendenix.tax.common.engine.CalcItem#evaluate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap,
	 *      ch.fendenix.tax.common.engine.util.FastStack, java.lang.String)
	 */
	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// fixed rate
		stack.push(10.0);

	}

}
