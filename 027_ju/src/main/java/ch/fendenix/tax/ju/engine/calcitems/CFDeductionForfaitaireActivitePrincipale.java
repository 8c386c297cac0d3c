/*
 * Computes a flat deduction for the main activity: a percentage of revenu, capped by a maximum
 * chosen by the independent flag, then kept between zero and revenu. Unlike the secondary-activity
 * item it has no minimum, reads six values and pushes an unrounded double.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFDeductionForfaitaireActivitePrincipale implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// Pop order: the flag is on top and revenu deepest.
		Object professionIndependanteOuiNonObj = stack.pop();
		Object forfaitMaxIndependantObj = stack.pop();
		Object pourcentageForfaitIndependantObj = stack.pop();
		Object forfaitMaxDependantObj = stack.pop();
		Object pourcentageForfaitDependantObj = stack.pop();
		Object revenuObj = stack.pop();

		boolean professionIndependanteOuiNon = false;
		long forfaitMaxIndependant = 0;
		double pourcentageForfaitIndependant = 0.0;
		long forfaitMaxDependant = 0;
		double pourcentageForfaitDependant = 0.0;
		long revenu = 0;

		// Null or wrongly typed inputs keep their zero or false defaults.
		if (professionIndependanteOuiNonObj instanceof Boolean) {
			professionIndependanteOuiNon = (Boolean) professionIndependanteOuiNonObj;
		}
		if (forfaitMaxIndependantObj instanceof Number) {
			forfaitMaxIndependant = ((Number) forfaitMaxIndependantObj).longValue();
		}
		if (pourcentageForfaitIndependantObj instanceof Number) {
			pourcentageForfaitIndependant = ((Number) pourcentageForfaitIndependantObj).doubleValue();
		}
		if (forfaitMaxDependantObj instanceof Number) {
			forfaitMaxDependant = ((Number) forfaitMaxDependantObj).longValue();
		}
		if (pourcentageForfaitDependantObj instanceof Number) {
			pourcentageForfaitDependant = ((Number) pourcentageForfaitDependantObj).doubleValue();
		}
		if (revenuObj instanceof Number) {
			revenu = ((Number) revenuObj).longValue();
		}

		double result;
		if (professionIndependanteOuiNon) {
			// Example: dependent, revenu 80000 at 20% gives 16000, then max 4000 gives 4000.
			result = revenu * pourcentageForfaitIndependant / 100.0;
			if (result > forfaitMaxIndependant) {
				result = forfaitMaxIndependant;
			}
		} else {
			result = revenu * pourcentageForfaitDependant / 100.0;
			if (result > forfaitMaxDependant) {
				result = forfaitMaxDependant;
			}
		}
		// Negative revenu: -1000 at 20% gives -200, which exceeds revenu and becomes -1000, then
		// 0.
		if (result > revenu) {
			result = revenu;
		}
		if (result < 0) {
			result = 0;
		}

		// Pushes a Double that may hold fractions such as 1234.5; no rounding is done here.
		stack.push(result);
	}
}
