/*
 * Pushes the general professional expense deduction for the federal tax. The income is scaled up
 * to a full-time equivalent and 3% is taken of it. That amount is clamped to 2000–4000 and scaled
 * back by the activity rate, capped at 1.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

public class CFDeductionsProfessionnellesGeneralesIFD implements CalcItem {

	private static final int DEPENSES_GENERALES_DEDUCTION_MAX = 4000;
	private static final int DEPENSES_GENERALES_DEDUCTION_MIN = 2000;
	private static final double DEPENSES_GENERALES_PERCENT = 0.03;

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		long revenuPrincipal = StackUtil.getLong(stack);
		long revenuAI = StackUtil.getLong(stack);
		double tauxTotalAnnualise = StackUtil.getDouble(stack);

		double deduction = 0.0;
		// A zero rate yields 0 and avoids dividing by zero.
		if (tauxTotalAnnualise != 0.0) {
			double tauxActiviteEffectif = Math.min(tauxTotalAnnualise, 1.0);
			// Example: 40000 income at rate 0.5 gives 80000 × 0.03 = 2400, inside the limits, then
			// 1200. At 10000 and rate 0.25: 1200 is raised to 2000, giving 500.
			deduction = ((revenuPrincipal + revenuAI) / tauxActiviteEffectif) * DEPENSES_GENERALES_PERCENT;
			deduction = Math.max(DEPENSES_GENERALES_DEDUCTION_MIN, deduction);
			deduction = Math.min(DEPENSES_GENERALES_DEDUCTION_MAX, deduction);
			deduction = deduction * tauxActiviteEffectif;
		}

		stack.push(Math.round(deduction));
	}
}
