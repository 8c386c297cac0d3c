/*
 * Caps the annual rent at a flat allowance and pushes the lower of the two values. Three Long
 * allowance parameters are popped first, then the children count, the rent and the taxpayer type,
 * so the caller must push them in the reverse order.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Get loyerAnnuelAdmis from loyerAnnuel corresponding to forfait total if needed. Take into account number of children.
 */
public class CFLoyerAnnuelAdmis implements CalcItem {

	/**
	 * @see ch.fendenix.tax.common.engine.CalcItem#evaluate
	 */
	@Override
	public void evaluate(LogicModelItem.ProtectedMap datamodel, FastStack stack, String datamodelKey) {
		long loyerAnnuelForfaitParEnfant = (Long) stack.pop();
		long loyerAnnuelForfaitSeul = (Long) stack.pop();
		long loyerAnnuelForfaitMarie = (Long) stack.pop();
		Object nombreEnfantsICC1 = stack.pop();
		Object loyerAnnuel1 = stack.pop();
		Object typeContribuable1 = stack.pop();
		long nombreEnfantsICC = 0;
		long loyerAnnuel = 0;
		long typeContribuable = 0;

		if (nombreEnfantsICC1 instanceof Long) {
			nombreEnfantsICC = (long) nombreEnfantsICC1;
		}

		if (loyerAnnuel1 instanceof Number) {
			loyerAnnuel = ((Number) loyerAnnuel1).longValue();
		}

		if (typeContribuable1 instanceof Number) {
			typeContribuable = ((Number) typeContribuable1).longValue();
		}

		// Apply forfaitaire
		long lMaximum = 0;
		// Types 2 and 3 use the married allowance. Any other value uses the single one, including
		// 0 when the type is missing or not a number.
		if (!(typeContribuable == 2 || typeContribuable == 3)) {
			lMaximum = loyerAnnuelForfaitSeul;
		} else {
			lMaximum = loyerAnnuelForfaitMarie;
		}

		// Example: a married allowance of 10000 plus 2 children at 2000 gives 14000, so a rent of
		// 15000 pushes 14000.
		lMaximum = lMaximum + (nombreEnfantsICC * loyerAnnuelForfaitParEnfant);

		if (loyerAnnuel > lMaximum) {
			stack.push(lMaximum);
		} else {
			stack.push(loyerAnnuel);
		}
	}

}
