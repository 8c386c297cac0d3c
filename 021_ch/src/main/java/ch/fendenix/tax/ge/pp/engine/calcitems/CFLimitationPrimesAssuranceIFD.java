/*
 * Caps an insurance premium deduction by popping five values and pushing the smaller of the
 * claimed deduction and a ceiling. The ceiling is a base amount, picked by couple status and
 * pillar 2 or 3 contributions, plus the extra ceiling for children and other persons.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

/**
 * Calcul la Limitation des primes d'assurance IFD
 */
public class CFLimitationPrimesAssuranceIFD implements CalcItem {

	public static final long DEDUCT_MAX_CELIB_SANS_COTIS = 2700L;
	public static final long DEDUCT_MAX_CELIB_AVEC_COTIS = 1800L;
	public static final long DEDUCT_MAX_COUPLE_SANS_COTIS = 5550L;
	public static final long DEDUCT_MAX_COUPLE_AVEC_COTIS = 3700L;


	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// Retrait de la pile
		long plafonPrimesAssurancesEnfantsEtAutresPersonnes = StackUtil.getLong(stack);
		// Values come off the top first, so the caller pushes the deduction first and the extra
		// ceiling last.
		boolean cotisePilier2ou3Conjoint = StackUtil.getBoolean(stack);
		boolean cotisePilier2ou3Contribuable = StackUtil.getBoolean(stack);
		boolean couple = StackUtil.getBoolean(stack);
		long montantDeduction = StackUtil.getLong(stack);

		// Application de la logique métier
		long baseMontantMaximum;
		if (couple) {
			// For a couple, a contribution by either spouse lowers the base; a single person's
			// base depends only on the taxpayer's flag.
			if (!cotisePilier2ou3Contribuable && !cotisePilier2ou3Conjoint) {
				baseMontantMaximum = DEDUCT_MAX_COUPLE_SANS_COTIS;
			} else {
				baseMontantMaximum = DEDUCT_MAX_COUPLE_AVEC_COTIS;
			}
		} else {
			// Célibataire
			if (cotisePilier2ou3Contribuable) {
				baseMontantMaximum = DEDUCT_MAX_CELIB_AVEC_COTIS;
			} else {
				baseMontantMaximum = DEDUCT_MAX_CELIB_SANS_COTIS;
			}
		}
		// Example: a couple where neither contributes, with an extra ceiling of 700, gets 5550 +
		// 700 = 6250, so a claimed 7000 is cut to 6250.
		long montantMaximum = baseMontantMaximum + plafonPrimesAssurancesEnfantsEtAutresPersonnes;

		// Mise à jour de la pile
		stack.push(Math.min(montantDeduction, montantMaximum));
	}



}
