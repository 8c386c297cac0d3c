/*
 * Truncates a numeric stack value to an int toward zero, so -3.7 becomes -3; anything that is not
 * a number, including null, is pushed back unchanged.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Converts any Number value to int by truncating: 1234,56 -– 1234
 */
public class CFArrondiIntegerInferieure implements CalcItem {

	@Override
	public void evaluate(final LogicModelItem.ProtectedMap model, final FastStack stack, final String dataModelKey) {
		Object value = stack.pop();
		if (value != null && value instanceof Number) {
			// Long values beyond the int range wrap under the narrowing conversion.
			value = ((Number) value).intValue();
		}
		stack.push(value);
	}
}
