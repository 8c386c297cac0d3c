package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Compute the inverse of the value if both
 * conditions are not null and equal.
 */
@SuppressWarnings("unused")
public class CFReziprocalIfEqual implements CalcItem {
	public CFReziprocalIfEqual() {
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// Pop order: first condition, second condition, then the value. A null in any of them
		// pushes nothing, which leaves the stack one value shorter.
		Object bedingung1 = stack.pop();
		Object bedingung2 = stack.pop();
		Object value = stack.pop();

		if (bedingung1 == null || bedingung2 == null || value == null) {
			// Not enough data to evaluate the item value
			return;
		} else if (((Long) bedingung1).longValue() == ((Long) bedingung2).longValue()) {
			// inversion of the final amount
			stack.push((Long) value * -1L);
		} else {
			// Conditions are not equal, returning the same value
			stack.push(value);
		}
	}
}
