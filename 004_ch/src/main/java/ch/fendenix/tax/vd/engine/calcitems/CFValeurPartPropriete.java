/*
 * Pushes the owned share of a rental value, valeurLocative * num / denom, rounded to a long.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Returns the part propriete amount
 */
public class CFValeurPartPropriete implements CalcItem {
	public CFValeurPartPropriete() {
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		Object denomObj = stack.pop();
		Object numObj = stack.pop();
		Object valeurLocativeObj = stack.pop();
		long denom = 1;
		long num = 0;
		double valeurLocative = 0;
		double valeurLocativePartPropriete = 0;

		if (valeurLocativeObj instanceof Number) {
			valeurLocative = ((Number) valeurLocativeObj).doubleValue();
		}
		// A missing or zero denominator falls back to 1 and a missing numerator to 0. So 100000
		// with 1/3 gives 33333, and no numerator gives 0.
		if (denomObj instanceof Long && ((Long) denomObj).longValue() != 0) {
			denom = (Long) denomObj;
		}
		if (numObj instanceof Long) {
			num = (Long) numObj;
		}
		valeurLocativePartPropriete = valeurLocative * num / denom;
		stack.push(Math.round(valeurLocativePartPropriete));
	}
}
