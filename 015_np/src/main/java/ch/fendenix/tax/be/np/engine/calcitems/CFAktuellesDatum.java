/*
 * Discards the single operand the caller pushes and pushes the current system date and time as a
 * java.util.Date, so the stack depth stays balanced.
 */
package ch.fendenix.tax.be.np.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import java.util.Date;

/**
 * Returns the AktuellesDatum
 */
public class CFAktuellesDatum implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {

		// Argument wird nicht verwendet
		stack.pop();

		stack.push(new Date());
	}

}
