/*
 * Computes the social wealth deduction as a single or double base allowance plus the deductions
 * for children and other persons, and pushes the sum as a double. It pops six stack values in a
 * fixed order, so the producer must push them in reverse.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

public class CFDeductionSocialeSurFortune implements CalcItem {
	
	private static final long DEDUC_COUPLE_OU_CELIB_AVEC_ENFANTS = 87632 * 2;
	private static final long DEDUC_CELIBATAIRE = 87632;
	
	public CFDeductionSocialeSurFortune(DataResource dataResource) {
	}
	
	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		long deductionAutresPersonnes = StackUtil.getLong(stack);
		long deductionEnfants = StackUtil.getLong(stack);
		StackUtil.getLong(stack);
		long taux5150Demi = StackUtil.getLong(stack);
		long taux5150Entier = StackUtil.getLong(stack);
		boolean couple = StackUtil.getBoolean(stack);
		
		double result;
		// Couples get the double allowance. For everyone else, a positive half count wins over a
		// full one. Example: not a couple, demi 0, entier 1, children 5000 gives 175264 + 5000 =
		// 180264.
		if (couple) {
			result = DEDUC_COUPLE_OU_CELIB_AVEC_ENFANTS;
		} else if (taux5150Demi > 0) {
			result = DEDUC_CELIBATAIRE;
		} else if (taux5150Entier > 0) {
			result = DEDUC_COUPLE_OU_CELIB_AVEC_ENFANTS;
		} else {
			result = DEDUC_CELIBATAIRE;
		}
		result += deductionEnfants;
		result += deductionAutresPersonnes;
		stack.push(result);
	}
}
