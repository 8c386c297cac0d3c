/*
 * Pushes the general professional expense deduction for the cantonal tax. It is 0 when there is
 * non-principal income and the activity is independent; otherwise it is 2000 scaled by the
 * annualised activity rate, capped at 1.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

public class CFDeductionsProfessionnellesGeneralesICC implements CalcItem {
	private static final int DEPENSES_GENERALES_DEDUCTION_MAX = 2000;

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		boolean professionIndependanteOuiNon = StackUtil.getBoolean(stack);
		double tauxTotalAnnualise = StackUtil.getDouble(stack);
		boolean hasRevenuNonPrincipal = StackUtil.getBoolean(stack);

		long deduction;
		if (hasRevenuNonPrincipal && professionIndependanteOuiNon) {
			deduction = 0L;
		} else {
			// Example: rate 0.5 gives 1000, rate 1.3 is capped to 2000. There is no lower bound,
			// so rate -0.1 gives -200.
			deduction = Math.round(DEPENSES_GENERALES_DEDUCTION_MAX * Math.min(tauxTotalAnnualise, 1.0));
		}

		stack.push(deduction);
	}
}
