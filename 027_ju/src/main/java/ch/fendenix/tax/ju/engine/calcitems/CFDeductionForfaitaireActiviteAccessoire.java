/*
 * Computes a flat deduction for a secondary activity and pushes it as an int. It reads eight
 * values from the stack and picks the independent or dependent percentage and limits by a flag. It
 * takes that percentage of revenu, clamps the result to the maximum and then the minimum, and
 * finally keeps it between zero and revenu.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFDeductionForfaitaireActiviteAccessoire implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// Pop order: the flag is on top and revenu deepest, so the caller must push revenu first.
		Object professionIndependanteOuiNonObj = stack.pop();
		Object forfaitMaxIndependantObj = stack.pop();
		Object forfaitMinIndependantObj = stack.pop();
		Object pourcentageForfaitIndependantObj = stack.pop();
		Object forfaitMaxDependantObj = stack.pop();
		Object forfaitMinDependantObj = stack.pop();
		Object pourcentageForfaitDependantObj = stack.pop();
		Object revenuObj = stack.pop();

		boolean professionIndependanteOuiNon = false;
		long forfaitMaxIndependant = 0;
		long forfaitMinIndependant = 0;
		double pourcentageForfaitIndependant = 0.0;
		long forfaitMaxDependant = 0;
		long forfaitMinDependant = 0;
		double pourcentageForfaitDependant = 0.0;
		long revenu = 0;

		// A null or wrongly typed value keeps its default, so a missing percentage yields 0 and
		// the result becomes the minimum.
		if (professionIndependanteOuiNonObj instanceof Boolean) {
			professionIndependanteOuiNon = (Boolean) professionIndependanteOuiNonObj;
		}
		if (forfaitMaxIndependantObj instanceof Number) {
			forfaitMaxIndependant = ((Number) forfaitMaxIndependantObj).longValue();
		}
		if (forfaitMinIndependantObj instanceof Number) {
			forfaitMinIndependant = ((Number) forfaitMinIndependantObj).longValue();
		}
		if (pourcentageForfaitIndependantObj instanceof Number) {
			pourcentageForfaitIndependant = ((Number) pourcentageForfaitIndependantObj).doubleValue();
		}
		if (forfaitMaxDependantObj instanceof Number) {
			forfaitMaxDependant = ((Number) forfaitMaxDependantObj).longValue();
		}
		if (forfaitMinDependantObj instanceof Number) {
			forfaitMinDependant = ((Number) forfaitMinDependantObj).longValue();
		}
		if (pourcentageForfaitDependantObj instanceof Number) {
			pourcentageForfaitDependant = ((Number) pourcentageForfaitDependantObj).doubleValue();
		}
		if (revenuObj instanceof Number) {
			revenu = ((Number) revenuObj).longValue();
		}

		double result;
		if (professionIndependanteOuiNon) {
			result = revenu * pourcentageForfaitIndependant / 100.0;
			// The maximum is applied before the minimum, so if min exceeds max the min wins.
			// Example: revenu 10000 at 20% gives 2000, max 1500 gives 1500, min 800 leaves 1500.
			if (result > forfaitMaxIndependant) {
				result = forfaitMaxIndependant;
			}
			if (result < forfaitMinIndependant) {
				result = forfaitMinIndependant;
			}
		} else {
			result = revenu * pourcentageForfaitDependant / 100.0;
			if (result > forfaitMaxDependant) {
				result = forfaitMaxDependant;
			}
			if (result < forfaitMinDependant) {
				result = forfaitMinDependant;
			}
		}
		// The cap at revenu comes after the minimum: revenu 500 with min 800 gives 800, then 500.
		// Negative revenu ends at 0 through the next test.
		if (result > revenu) {
			result = revenu;
		}
		if (result < 0) {
			result = 0;
		}

		// Math.round rounds half up; the long is then narrowed to int, so an Integer is pushed.
		stack.push((int) Math.round(result));
	}
}
