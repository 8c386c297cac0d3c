/*
 * Caps a claimed insurance-premium deduction at a maximum chosen from marital status and from
 * whether second or third pillar contributions are present, then pushes the smaller of the two.
 * The maximum is a base ceiling plus 1, 1.5 or 2 times the ceiling for children and other persons.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

/**
 * CF de calcul la limitation des primes d'assurances pour l'impot communal et cantonal
 */
public class CFLimitationPrimesAssuranceICC implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// Values are popped in a fixed order, six long limits, then three flags, then the claimed
		// amount, so the caller pushes them in the reverse order.
		long deductionMaxSiCelibataireSansCotisation2eOu3ePilierIcc = StackUtil.getLong(stack);
		long deductionMaxSiCelibataireAvecCotisation2eOu3ePilierIcc = StackUtil.getLong(stack);
		long deductionMaxSiMarieSansCotisation2eOu3ePilierIcc = StackUtil.getLong(stack);
		long deductionMaxSiMarieAvecUneSeuleCotisation2eOu3ePilierIcc = StackUtil.getLong(stack);
		long deductionMaxSiMarieAvecCotisation2eOu3ePilierIcc = StackUtil.getLong(stack);
		long plafondAssEnfantsEtAutresPersonnes = StackUtil.getLong(stack);

		boolean pilier2Ou3PresentAsBooleanConjoint = StackUtil.getBoolean(stack);
		boolean pilier2Ou3PresentAsBooleanContribuable = StackUtil.getBoolean(stack);
		boolean couple = StackUtil.getBoolean(stack);
		
		// Calcul
		long montantDeduction = StackUtil.getLong(stack);

		long montantMaximum;
		long montantParCharge;

		// For a couple the multiple drops as more spouses contribute. For a single person the
		// spouse's flag is ignored.
		if (couple) {
			if (pilier2Ou3PresentAsBooleanContribuable && pilier2Ou3PresentAsBooleanConjoint) {
				montantMaximum = deductionMaxSiMarieAvecCotisation2eOu3ePilierIcc;
				montantParCharge = plafondAssEnfantsEtAutresPersonnes;
			} else if (!pilier2Ou3PresentAsBooleanContribuable && !pilier2Ou3PresentAsBooleanConjoint) {
				montantMaximum = deductionMaxSiMarieSansCotisation2eOu3ePilierIcc;
				montantParCharge = plafondAssEnfantsEtAutresPersonnes * 2;
			} else {
				montantMaximum = deductionMaxSiMarieAvecUneSeuleCotisation2eOu3ePilierIcc;
				// The cast truncates, so a ceiling of 333 gives 499, not 499.5.
				montantParCharge = (long) (plafondAssEnfantsEtAutresPersonnes * 1.5);
			}
		} else if (pilier2Ou3PresentAsBooleanContribuable) {
			montantMaximum = deductionMaxSiCelibataireAvecCotisation2eOu3ePilierIcc;
			montantParCharge = plafondAssEnfantsEtAutresPersonnes;
		} else {
			montantMaximum = deductionMaxSiCelibataireSansCotisation2eOu3ePilierIcc;
			montantParCharge = plafondAssEnfantsEtAutresPersonnes * 2;
		}

		montantMaximum = montantMaximum + montantParCharge;

		// Acts as min(claimed, maximum): a claim of 900 against a maximum of 750 pushes 750.
		if (montantDeduction > montantMaximum) {
			stack.push(montantMaximum);
		} else {
			stack.push(montantDeduction);
		}
	}
}
